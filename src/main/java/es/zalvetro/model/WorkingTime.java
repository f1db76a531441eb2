package es.zalvetro.model;

/**
 * A working interval of a day, from start time to end time.
 */
public class WorkingTime
{
	private int startHour;
	private int startMinute;
	private int startSecond;
	private int endHour;
	private int endMinute;
	private int endSecond;

	public WorkingTime(int startHour, int startMinute, int startSecond, int endHour, int endMinute, int endSecond)
	{
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.startSecond = startSecond;
		this.endHour = endHour;
		this.endMinute = endMinute;
		this.endSecond = endSecond;
	}

	/**
	 * Equal when all six values match, so DayOfWeek keeps each interval once.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof WorkingTime))
			return false;
		WorkingTime wt = (WorkingTime) o;
		return startHour == wt.startHour && startMinute == wt.startMinute && startSecond == wt.startSecond
				&& endHour == wt.endHour && endMinute == wt.endMinute && endSecond == wt.endSecond;
	}

	@Override
	public int hashCode()
	{
		return ((startHour * 60 + startMinute) * 60 + startSecond) * 86400
				+ (endHour * 60 + endMinute) * 60 + endSecond;
	}
}
