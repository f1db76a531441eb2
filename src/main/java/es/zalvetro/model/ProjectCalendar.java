/*
 * Holds a working-day calendar made of two parts. The first is seven weekday flags, indexed as
 * Date.getDay() numbers them with 0 for Sunday. The second is a list of excluded date strings,
 * which addDay keeps in ascending order. Dates can be excluded one at a time, by range or by
 * replacing one date with another. A date is habile when its weekday is flagged, or weekends are
 * counted, and it is not in the list. numHabileDays and addHabileDays step day by day with
 * Calendar and ask isHabile about each day.
 */
package es.zalvetro.model;

import es.zalvetro.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This is the model class to represent a Gantt Project Calendar
 * 
 *
 */
public class ProjectCalendar  {
    private long id_calendar;
    private String name;
    /**
     * Indexed 0 (Sunday) to 6 (Saturday), the same numbering as Date.getDay(); true marks a
     * working weekday.
     */
    private boolean[] daysOfWeek = new boolean[7];
    /**
     * Dates that are never habile, as year-month-day strings that isInDaysList splits on '-'; a
     * year of 0000 makes an entry repeat every year.
     */
    private List<String> days;    

    public ProjectCalendar() {

        for (int i=0; i < 7; i++) {
            // Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7, so indices 0 and 6 start as
            // non-working and 1 to 5 as working.
            if (i == Calendar.SATURDAY-1 || i == Calendar.SUNDAY-1 ) {
                daysOfWeek[i] = false;
            }
            else {
                daysOfWeek[i] = true;
            }
        }

        this.days = new ArrayList<String>();

    }   
    
    /**
     * Inserts the day before the first entry that parses to a later date, or appends it when none
     * does, so the list stays ascending. A string already present is ignored. Each call reparses
     * the existing entries until a later one is found.
     */
    public void addDay(String day) {
        
        if (!days.contains(day)) {
            // An empty list needs no parsing.
            if (days.size()==0) {
               days.add(day); 
            } else {
                Calendar calDay = DateUtil.stringToCalendar(day);

                int pos = -1;
                for (int i=0; i<days.size(); i++) {
                    String string = days.get(i);
                    Calendar calItem = DateUtil.stringToCalendar(string);
                    if (calItem.after(calDay)) {
                        pos = i;
                        break;
                    }
                }

                if (pos==-1) {
                    days.add(day);
                } else {
                    days.add(pos, day);
                }
            }
        }
    }
    
    /**
     * Adds every day from startDate up to but not including endDate. before() is already false
     * once counter equals endDay, so the second test never changes the result. Equal or reversed
     * dates add nothing.
     */
    public void addDays(String startDate, String endDate){
        Calendar startDay = DateUtil.stringToCalendar(startDate);
        Calendar endDay = DateUtil.stringToCalendar(endDate);
        
        Calendar counter = startDay;
        while (counter.before(endDay) && !counter.after(endDay)) {
            // Calendar.MONTH is zero-based, hence the +1, and the <9 test pads months 1 to 9; a
            // zero-based month 2 and day 7 give "-03-07".
            String step = counter.get(Calendar.YEAR) + (counter.get(Calendar.MONTH)<9?"-0":"-") + (counter.get(Calendar.MONTH)+1) + (counter.get(Calendar.DAY_OF_MONTH)<=9?"-0":"-") + counter.get(Calendar.DAY_OF_MONTH);
            addDay(step); 
            // Adding to DAY_OF_YEAR rolls over into the next month or year.
            counter.add(Calendar.DAY_OF_YEAR, 1);
        }

    }

    /**
     * Equal strings leave the list as it is. When date1 is absent, date2 is appended directly,
     * skipping addDay's ordering and duplicate check. Otherwise date1 is removed and date2 is
     * inserted in order.
     */
    public void replaceDay(String date1, String date2) {
        if (!date1.equals(date2)) {
            if (!days.contains(date1)) {
                days.add(date2);
            } else {
                days.remove(date1);
                addDay(date2);
            }
        } else {
            return;
        }


    }
    
    public void deleteDay(String date) {
        if (days.contains(date)) {
            days.remove(date);
        }

    }
    
    /**
     * day must be 0 to 6 in Date.getDay() numbering; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setHabileDayOfWeek(int day, boolean habile) {
        daysOfWeek[day] = habile;

    }

    /**
     * An index at or past the array length reads as non-working instead of throwing.
     */
    public boolean isHabileDaoOfWeek(int day) {
        if (daysOfWeek.length>day) {
            return daysOfWeek[day];
        } else {
            return false;
        }
    }

    public boolean contains(Date day) {
        return isInDaysList(DateUtil.dateToStringStore(day));
    }

    /**
     * Returns true on an exact string match with the date in stored form, or, for an entry whose
     * year is 0000, on a matching month and day. A date that does not split into three parts
     * yields false, as does an empty list.
     */
    private boolean isInDaysList(String date){
        boolean result = false;
        
        String dateStore=DateUtil.getDateToStore(date);
        for (String item : days) {
            String[] itemParts = item.split("-");
            String[] dateParts = dateStore.split("-");
            if (dateParts.length<3) {
                result =false;
                break;
            }
            if ("0000".equals(itemParts[0])) {
                // repeatable day, as christmas => check month-day and ignores the rest of the date
                int monthItem = Integer.parseInt(itemParts[1]);
                int monthDate = Integer.parseInt(dateParts[1]);
                int dayItem = Integer.parseInt(itemParts[2]);
                int dayDate = Integer.parseInt(dateParts[2]);
                if (monthItem==monthDate && dayItem==dayDate) {
                    result = true;
                    break;
                }
            } else {                
                if (item.equals(dateStore)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
    
    /**
     * countWeekends makes every weekday count, but a listed date still fails. With the default
     * flags, a Saturday is habile only when countWeekends is true and it is not in the list.
     */
    public boolean isHabile(String date, boolean countWeekends) {
       Date dateAux = DateUtil.stringToDate(date);
       return ( daysOfWeek[dateAux.getDay()] || countWeekends ) && (!isInDaysList(date));
    }

    public boolean isHabile(Date date, boolean countWeekends) {
        return ( daysOfWeek[date.getDay()] || countWeekends ) && (!isInDaysList(DateUtil.dateToStringStore(date)));
    }
    
    /**
     * Counts habile days from startDate to endDate with both ends included, since the loop runs
     * while counter is on or before endDay. With default flags and an empty list, a Monday to the
     * following Sunday gives 5, or 7 with countWeekends. A reversed range gives 0.
     */
    public int numHabileDays(String startDate, String endDate, boolean countWeekends) {
        int number = 0;
        Calendar startDay = DateUtil.stringToCalendar(startDate);
        Calendar endDay = DateUtil.stringToCalendar(endDate);
        
        Calendar counter = startDay;
        while (counter.before(endDay) || !counter.after(endDay)) {
            String step = counter.get(Calendar.YEAR) + (counter.get(Calendar.MONTH)<9?"-0":"-") + (counter.get(Calendar.MONTH)+1)
                    + (counter.get(Calendar.DAY_OF_MONTH)<=9?"-0":"-") + counter.get(Calendar.DAY_OF_MONTH);

            if (isHabile(step, countWeekends)) {
                number++;
            }
            counter.add(Calendar.DAY_OF_YEAR, 1);
        }
        
        return number;
    }
    
    /**
     * Walks from startDate one day per step, forward or backward when days is negative. It counts
     * habile days including the start itself and stops on the day whose count first exceeds
     * |days|. With default flags and an empty list, starting on a Monday with days 2 counts Monday
     * 1, Tuesday 2 and Wednesday 3, so it returns Wednesday. With days 0 it returns the first
     * habile day on or after the start.
     */
    public String addHabileDays(String startDate, int days, boolean countWeekends) {
        int number = 0;
        
        int inc = 1;
        if (days<0) {
            inc = -1;
        }

        boolean end = false;
        Calendar day = DateUtil.stringToCalendar(startDate); 
        while(!end) {
            if (isHabile(day.getTime(), countWeekends)) {
                number++;
                if (number > Math.abs(days))
                    end = true;
            };

            if (!end)
                day.add(Calendar.DAY_OF_YEAR, inc);
        }
        
        return DateUtil.dateToStringStore(day.getTime());
    }

    /**
     * Returns a new list with each stored day converted by DateUtil.getDateToShow, in the same
     * order.
     */
    public List<String> getFormattedDays() {
        
        List<String> fDays = new ArrayList<String>();
        
        for (String day : days) {
           fDays.add(DateUtil.getDateToShow(day)); 
        }        
        
        return fDays;
    }

    public void setId_calendar(long id_calendar) {
        this.id_calendar = id_calendar;
    }

    public long getId_calendar() {
        return id_calendar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live array, so changes made by the caller alter this calendar.
     */
    public boolean[] getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(boolean[] days) {
        this.daysOfWeek = days;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public List<String> getDays() {
        return days;
    }

    @Override
    public String toString() {

        // A calendar without a name prints as an empty string, otherwise as "id - name".
        String out = (name==null?"":id_calendar + " - " + name);
        return out;
    }

    /**
     * Overloads rather than overrides Object.equals, so collection methods such as List.contains
     * never call it. Two calendars match on id and on name, with two null names counting as equal.
     */
    public boolean equals(ProjectCalendar cal) {
        boolean eq = false;

        if ( this.id_calendar == cal.id_calendar && (this.name == null ? cal.name == null : this.name.equals(cal.name))) {
            eq = true;
        }
        
        return eq;
    }
}
