/*
 * One weekday: a working-day flag, true by default, and a list of WorkingTime intervals. Both add
 * methods skip an interval the list already contains, as judged by WorkingTime.equals.
 * setWorkingTimes swaps in the given list, so later adds go into that list.
 */
package es.zalvetro.model;

import java.util.ArrayList;
import java.util.List;

public class DayOfWeek 
{
	private boolean habile = true;
	private List<WorkingTime> workingTimes;

	public DayOfWeek()
	{
		workingTimes = new ArrayList<WorkingTime>();
	}
	
	public void addWorkingTime(WorkingTime workingTime)
	{
		if (!workingTimes.contains(workingTime))
			workingTimes.add(workingTime);
	}
	
	/**
	 * Builds the interval from its parts and adds it only if an equal one is not already present.
	 */
	public void addWorkingTime(int startHour, int startMinute, int startSecond, int endHour, int endMinute, int endSecond)
	{
		WorkingTime wt = new WorkingTime(startHour, startMinute, startSecond, endHour, endMinute, endSecond);
		if (!workingTimes.contains(wt))
			workingTimes.add(wt);
	}
	
	public void setHabile(boolean habile) {
		this.habile = habile;
	}
	public boolean isHabile() {
		return habile;
	}
	public void setWorkingTimes(List<WorkingTime> workingTimes) {
		this.workingTimes = workingTimes;
	}
	public List<WorkingTime> getWorkingTimes() {
		return workingTimes;
	}
}
