package es.zalvetro.util;

import es.zalvetro.model.Task;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Static date helpers. Display formats depend on the default locale's country, while the stored
 * format is always aaaa-mm-dd.
 */
public class DateUtil {

	/** Monday. */
	private static final int MON = 1;

	/** Tuesday. */
	private static final int TUE = 2;

	/** Wednesday. */
	private static final int WED = 3;

	/** Thursday. */
	private static final int THU = 4;

	/** Friday. */
	private static final int FRI = 5;

	/** Saturday. */
	private static final int SAT = 6;

	/** Sunday. */
	private static final int SUN = 7;

	/** Days in the week. */
	private static final int DaysInWeek = 7;

	/**
	 * Cannot be instanced
	 */
	private DateUtil() {

	}

	/**
	 * Convierte la fecha de formato string a tipo Calendar.
	 * 
	 * @param date
	 *            Cadena con la fecha. Debe ser un string en formato aaaa-mm-dd
	 * @return Calendar.
	 */
	public static Calendar stringToCalendar(String date) {
		Calendar cal = Calendar.getInstance();

		// Accepts dd/mm/aaaa or aaaa-mm-dd. The result is midnight of that day in the default time
		// zone.
		date = getDateToStore(date);
		cal = DateMidnight.parse(date).toGregorianCalendar();

		return cal;
	}

	/**
	 * Convierte la fecha de formato string a tipo date.
	 * 
	 * @param date
	 *            Cadena con la fecha. Debe ser un string en formato aaaa-mm-dd
	 * @return Date.
	 */
	public static Date stringToDate(String date) {
		Date retDate = new Date();

		Calendar cal = stringToCalendar(date);
		if (cal != null) {
			retDate = cal.getTime();
		}

		return retDate;
	}

	/**
	 * Convierte un Date a una fecha en el formato para mostrar.
	 * 
	 * @param date
	 *            Date con la fecha.
	 * @return Cadena con la fecha.
	 */
	public static String dateToStringShow(Date date) {
		String value = "";
		DateMidnight dm = new DateMidnight(date.getTime());

		value = DateUtil.genDateShow(dm.getYear(), dm.getMonthOfYear(),
				dm.getDayOfMonth());

		return value;
	}

	/**
	 * Convierte un Date a una fecha con hora y minutos en el formato para
	 * mostrar.
	 * 
	 * @param date
	 *            Date con la fecha.
	 * @return Cadena con la fecha.
	 */
	public static String dateTimeToStringShow(Date date) {
		String value = "";
		value = dateToStringShow(date);

		String aux = value;
		DateTime dt = new DateTime(date.getTime());

		// getHourOfDay runs from 0 to 23, giving a 24-hour time.
		value = aux + " " + TextUtil.zeroFill(dt.getHourOfDay()) + ":"
				+ TextUtil.zeroFill(dt.getMinuteOfHour());

		return value;
	}

	/**
	 * Formatea una fecha de tipo Date a un string con formato aaaa-mm-dd
	 * 
	 * @param date
	 *            Fecha a procesar.
	 * @return Fecha formateada
	 */
	public static String dateToStringStore(Date date) {
		String value = "";
		DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
		value = dtf.print(date.getTime());

		return value;
	}

	/**
	 * Formatea una fecha de tipo Calendar a un string con formato dd/mm/aaaa o
	 * aaaa-mm-dd
	 * 
	 * @param cal
	 *            Fecha a procesar.
	 * @return Fecha formateada
	 */

	public static String calendarToStringShow(Calendar cal) {
		String value = "";

		value = DateUtil.genDateShow(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

		return value;
	}

	/**
	 * Genera una fecha en el formato string para mostrar.
	 * 
	 * @param year
	 *            Año de la fecha.
	 * @param month
	 *            Mes de la fecha.
	 * @param day
	 *            Día de la fecha.
	 * @return Cadena con la fecha formateada.
	 */

	public static String genDateShow(int year, int month, int day) {
		String res;
		// Only country ES selects dd/mm/aaaa; every other country, including other
		// Spanish-speaking ones, gets aaaa-mm-dd.
		if ("ES".equalsIgnoreCase(Locale.getDefault().getCountry())) {
			res = TextUtil.zeroFill(day) + "/" + TextUtil.zeroFill(month) + "/"
					+ year;
		} else {
			res = year + "-" + TextUtil.zeroFill(month) + "-"
					+ TextUtil.zeroFill(day);
		}
		return res;
	}

	/**
	 * Genera una fecha en el formato string para guardar.
	 * 
	 * @param year
	 *            Año de la fecha.
	 * @param month
	 *            Mes de la fecha.
	 * @param day
	 *            Día de la fecha.
	 * @return Cadena con la fecha formateada.
	 */

	public static String genDateStore(int year, int month, int day) {
		// Builds the display form first and then normalizes it. This works under either locale
		// because getDateToStore accepts both forms.
		String aux = DateUtil.genDateShow(year, month, day);

		return DateUtil.getDateToStore(aux);
	}

	/**
	 * Devuelve la fecha formateada para mostrar al usuario.
	 * 
	 * @param date
	 *            Fecha a procesar.
	 * @return Fecha formateada para mostrar.
	 */
	public static String getDateToShow(String date) {
		String[] partDate;

		if ("ES".equalsIgnoreCase(Locale.getDefault().getCountry())) {
			// 1.- dd/mm/aaaa
			partDate = date.split("/");
			// Under a Spanish country code, dd/mm/aaaa passes through unchanged and aaaa-mm-dd is
			// reversed. Other locales get aaaa-mm-dd.
			if (partDate.length != 3) {
				// 2.- aaaa-mm-dd
				partDate = date.split("-");
				date = partDate[2] + "/" + partDate[1] + "/" + partDate[0];
			}
		} else {
			date = getDateToStore(date);
		}

		return date;
	}

	/**
	 * Devuelve la fecha formateada con el formato aaaa-mm-dd.
	 * 
	 * @param date
	 *            Fecha a procesar.
	 * @return Fecha formateada
	 */
	public static String getDateToStore(String date) {

		String[] partDate = date.split("-");
		if (partDate.length != 3) {
			partDate = date.split("/");
			// Anything without three dash-separated parts is taken as dd/mm/aaaa and reversed. A
			// string with neither separator throws ArrayIndexOutOfBoundsException. Parts are only
			// reordered, never padded or validated.
			date = partDate[2] + "-" + partDate[1] + "-" + partDate[0];
		}

		return date;
	}

	/**
	 * Calcula la primera fecha entre todas las actividades y sus hijos.
	 * 
	 * @param tasks
	 *            Todas las actividades.
	 * @return La primera fecha.
	 */

	public static Date getFirstDate(List<Task> tasks) {
		// Seeded with the current moment, so the result is never later than now, and an empty list
		// returns now. Every start string must parse, or the exception from stringToDate
		// propagates.
		Date first = new Date();

		for (Task task : tasks) {
			Date aux = DateUtil.stringToDate(task.getStart());
			if (aux.before(first)) {
				first = aux;
			}
			first = firstDateChildren(first, task.getChildren());
		}

		return first;
	}

	private static Date firstDateChildren(Date firstParam,
			List<Task> children) {
		Date aux;
		Date first = firstParam;
		for (Task task : children) {
			aux = DateUtil.stringToDate(task.getStart());
			if (aux.before(first)) {
				first = aux;
			}
			first = firstDateChildren(first, task.getChildren());
		}

		return first;
	}

	/**
	 * Calcula la última fecha entre todas las actividades y sus hijos.
	 * 
	 * @param tasks
	 *            Todas las actividades.
	 * @return La última fecha.
	 */

	public static Date getLastDate(List<Task> tasks) {
		// Seeded with the current moment, so the result is never earlier than now, and an empty
		// list returns now.
		Date last = new Date();

		for (Task task : tasks) {
			Date aux = DateUtil.stringToDate(task.getEnd());
			if (aux.after(last)) {
				last = aux;
			}
			last = lastDateChildren(last, task.getChildren());
		}

		return last;
	}

	private static Date lastDateChildren(Date lastParam,
			List<Task> children) {
		Date aux;
		Date last = lastParam;
		for (Task task : children) {
			aux = DateUtil.stringToDate(task.getEnd());
			if (aux.after(last)) {
				last = aux;
			}
			last = lastDateChildren(last, task.getChildren());
		}

		return last;
	}

	/**
	 * Calcula el número de días que hay entre dos fechas
	 * 
	 * @param start
	 *            Fecha inicial
	 * @param end
	 *            Fecha final
	 * @return Número de días
	 */
	public static int daysBetween(Date start, Date end) {
		return (int) getDateDiff(start, end, Calendar.DAY_OF_YEAR);
	}

	/**
	 * Añade un número de días a la fecha.
	 * 
	 * @param date
	 *            Fecha inicial.
	 * @param days
	 *            Número de días a añadir
	 * @return Fecha resultante
	 */
	public static Date dateAddDays(Date date, int days) {

		// The time of day is dropped before adding, and Period.days adds calendar days, so the
		// result is a local midnight even across a daylight-saving change.
		DateMidnight dm = new DateMidnight(date.getTime());
		return dm.plus(Period.days(days)).toDate();
	}

	/**
	 * Añade un número de días a la fecha.
	 * 
	 * @param date
	 *            Fecha inicial.
	 * @param days
	 *            Número de días a añadir
	 * @return Fecha resultante
	 */
	public static long dateAddDays(long date, int days) {

		DateMidnight dm = new DateMidnight(date);
		return dm.plus(Period.days(days)).getMillis();
	}

	/**
	 * Devuelve el número de semana de la fecha indicada.
	 * 
	 * @param date
	 *            Fecha
	 * @return Número de semana.
	 */
	public static int numWeek(Date date) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Seven minimal days make week 1 the first week lying entirely inside the year. Days
		// before it report the last week number of the previous year. The first day of the week
		// comes from the default locale.
		cal.setMinimalDaysInFirstWeek(DaysInWeek);
		int value = cal.get(Calendar.WEEK_OF_YEAR);

		return value;
	}

	/**
	 * Devuelve el número de la última semana del año
	 * 
	 * @param date
	 *            Año a comprobar.
	 * @return Número de la última semana del año para la fecha entrada por
	 *         parámetro.
	 */
	public static int lastWeekOfYear(Date date) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.setMinimalDaysInFirstWeek(DaysInWeek);

		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 31);
		// With the seven minimal days of numWeek, so that both count weeks alike, December 31
		// lies in its own year's last week. The step back below, for a last day counted in week 1
		// of the next year, then does not run.
		while (cal.get(Calendar.WEEK_OF_YEAR) < 10) {
			cal.add(Calendar.DAY_OF_YEAR, -1);
		}

		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * Calcula el número de días de un mes.
	 * 
	 * @param m
	 *            Mes
	 * @param y
	 *            Año
	 * @return Número de días del mes.
	 */
	public static int numDaysOfMonth(int m, int y) {
		// m is zero-based like Calendar.MONTH while Joda months start at 1, so m = 1 is February
		// and gives 28 or 29.
		m++;
		DateTime dt = new DateTime(y, m, 1, 0, 0, 0);
		return dt.dayOfMonth().getMaximumValue();
	}

	/**
	 * Convierte el día de la semana de la fecha en letras. {m,t,w,t,f,s,s}
	 * 
	 * @param milis
	 *            Fecha en milisegundos.
	 * @return Día de la semana en letras.
	 */
	public static String strDayOfWeek(long milis) {
		String value = "";

		DateMidnight date = new DateMidnight(milis);

		if ("ES".equalsIgnoreCase(Locale.getDefault().getCountry())) {
			// Joda numbers days from 1 for Monday to 7 for Sunday, which the day constants match.
			switch (date.getDayOfWeek()) {
			case DateUtil.MON: // Monday
				value = "l";
				break;
			case DateUtil.TUE: // Tuesday
				value = "m";
				break;
			case DateUtil.WED: // Wednesday
				value = "x";
				break;
			case DateUtil.THU: // Thursday
				value = "j";
				break;
			case DateUtil.FRI: // Friday
				value = "v";
				break;
			case DateUtil.SAT: // Saturday
				value = "s";
				break;
			case DateUtil.SUN: // Sunday
				value = "d";
				break;
			}
		} else {
			// English letters repeat (t for Tuesday and Thursday, s for Saturday and Sunday), so a
			// letter alone does not identify the day.
			switch (date.getDayOfWeek()) {
			case DateUtil.MON: // Monday
				value = "m";
				break;
			case DateUtil.TUE: // Tuesday
				value = "t";
				break;
			case DateUtil.WED: // Wednesday
				value = "w";
				break;
			case DateUtil.THU: // Thursday
				value = "t";
				break;
			case DateUtil.FRI: // Friday
				value = "f";
				break;
			case DateUtil.SAT: // Saturday
				value = "s";
				break;
			case DateUtil.SUN: // Sunday
				value = "s";
				break;
			}
		}
		return value;
	}

	/**
	 * Devuelve la fecha acortada tipo aa/mm/dd
	 * 
	 * @param milis
	 *            Fecha a formatear en milisegundos
	 * @return Cadena con la fecha acortada.
	 */
	public static String getShortDate(long milis) {
		String value = "";

		DateMidnight dt = new DateMidnight(milis);

		int y = dt.getYearOfCentury();
		int month = dt.getMonthOfYear();

		if ("ES".equalsIgnoreCase(Locale.getDefault().getCountry())) {
			// Only the year goes through zeroFill; day and month are passed as plain numbers.
			value = dt.getDayOfMonth() + "/" + month + "/"
					+ TextUtil.zeroFill(y);
		} else {
			value = TextUtil.zeroFill(y) + "/" + month + "/"
					+ dt.getDayOfMonth();
		}

		return value;
	}

	/**
	 * Return a new date with added days
	 * 
	 * @param date
	 *            Date to add days
	 * @param days
	 *            Days to add
	 * @return New Date with added days
	 */
	public static long addDays(long date, int days) {

		// Unlike dateAddDays, this keeps the time of day of the input.
		Date auxDate = new Date();

		auxDate.setTime(date);

		Calendar cal = new GregorianCalendar();
		cal.setTime(auxDate);
		cal.add(Calendar.DAY_OF_YEAR, days);

		return cal.getTime().getTime();
	}

	/**
	 * Return a new date with added units
	 * 
	 * @param d1
	 *            Date to add units
	 * @param unit
	 *            Calendar field of the units
	 * @param amount
	 *            Units to add
	 * @return New Date with added units
	 */
	public static Date dateAddUnit(Date d1, int unit, int amount) {
		GregorianCalendar c1 = new GregorianCalendar();
		c1.setTime(d1);

		c1.add(unit, amount);

		return c1.getTime();

	}

	/**
	 * Return the difference between two dates
	 * 
	 * @param d1
	 *            Date 1
	 * @param d2
	 *            Date 2
	 * @param calUnit
	 *            Who you compare, as weekdays, months, years ...
	 * @return Returns the difference between two dates
	 */
	public static long getDateDiff(Date d1, Date d2, int calUnit) {
		long value = 0;

		// The units are checked one after another, and a calUnit matching none of them returns 0.
		// Only the day count is inclusive; weeks, months and years count whole completed units.
		if (calUnit == Calendar.DAY_OF_YEAR) {
			// Both ends are cut to local midnight, so time of day is ignored. One is added so the
			// count is inclusive: start and end on the same day give 1, consecutive days give 2,
			// and an end one day before the start gives 0.
			int days = Days.daysBetween(new DateMidnight(d1),
					new DateMidnight(d2)).getDays();
			value = days + 1;
		}

		if (calUnit == Calendar.WEEK_OF_YEAR) {
			int weeks = Weeks.weeksBetween(new DateMidnight(d1),
					new DateMidnight(d2)).getWeeks();
			value = weeks;
		}
		
		if (calUnit == Calendar.MONTH) {
			int months = Months.monthsBetween(new DateMidnight(d1),
					new DateMidnight(d2)).getMonths();
			value = months;
		}
		
		if (calUnit == Calendar.YEAR) {
			int years = Years.yearsBetween(new DateMidnight(d1),
					new DateMidnight(d2)).getYears();
			value = years;
		}

		return value;
	}
}
