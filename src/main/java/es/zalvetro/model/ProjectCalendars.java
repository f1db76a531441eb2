/*
 * Keeps a list of ProjectCalendar objects and finds one by id, by name or by a listed date. Each
 * lookup returns the first match in list order, or null when none matches. isHabile asks the
 * calendar with the given id, and treats a date as habile when no calendar has that id.
 */
package es.zalvetro.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This is the model class to manage a list of Gantt Project Calendars
 * 
 *
 */
public class ProjectCalendars {
    
    private List<ProjectCalendar> _calendars;

    ProjectCalendars() {
        _calendars = new ArrayList<ProjectCalendar>();
    }


    public void add(ProjectCalendar calendar) {

        // contains uses equals(Object), which ProjectCalendar does not override, so this blocks
        // only adding the same instance twice.
        if (!_calendars.contains(calendar)) {
            _calendars.add(calendar);
        }

    }

    /**
     * Copies all seven weekday flags from cal into the calendar at pos, but not cal's date list. A
     * pos outside the list throws IndexOutOfBoundsException.
     */
    public void setCalendarHabileDays(int pos, ProjectCalendar cal) {

        for (int i=0; i<7; i++) {
            _calendars.get(pos).setHabileDayOfWeek(i, cal.isHabileDaoOfWeek(i));
        }

    }

    public ProjectCalendar getCalendarById(long id) {

        Iterator<ProjectCalendar> iterator = _calendars.iterator();
        while (iterator.hasNext()) {
            ProjectCalendar cal = iterator.next();
            if(cal.getId_calendar() == id) {
                return cal;
            }
        }

        return null;
    }

    public ProjectCalendar getCalendarByDescrition(String name) {

        Iterator<ProjectCalendar> iterator = _calendars.iterator();
        while (iterator.hasNext()) {
            ProjectCalendar cal = iterator.next();
            if(cal.getName().equals(name)) {
                return cal;
            }
        }

        return null;

    }

    /**
     * Matches through ProjectCalendar.contains, so yearly 0000 entries match a date in any year.
     */
    public ProjectCalendar getCalendarByDay(Date day) {
        Iterator<ProjectCalendar> iterator = _calendars.iterator();
        while (iterator.hasNext()) {
            ProjectCalendar cal = iterator.next();
            if ( cal.contains(day)) {
                return cal;
            }
        }

        return null;
    }


    public boolean isHabile(String date, long id_calendar, boolean countWeekends) {
        
        ProjectCalendar cal = getCalendarById(id_calendar);
        if (cal==null) {
            return true;
        } else {
            return cal.isHabile(date, countWeekends);
        }

    }

    /**
     * The given list is used directly, not copied.
     */
    public void set_calendars(List<ProjectCalendar> _calendars) {
        this._calendars = _calendars;
    }

    public List<ProjectCalendar> get_calendars() {
        return _calendars;
    }
}
