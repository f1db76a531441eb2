package es.zalvetro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import es.zalvetro.util.DateUtil;

/** The calendar rules that task dates rest on. 2014-07-07 is a Monday. */
public class ProjectCalendarTest {

	@Test
	public void workingDaysFollowTheWeekAndHolidays() {
		ProjectCalendar cal = new ProjectCalendar();
		assertTrue(cal.isHabile("2014-07-07", false));
		assertFalse(cal.isHabile("2014-07-12", false));
		assertFalse(cal.isHabile("2014-07-13", false));
		assertTrue("weekends counted", cal.isHabile("2014-07-12", true));

		cal.setHabileDayOfWeek(6, true);
		cal.setHabileDayOfWeek(1, false);
		assertTrue(cal.isHabile("2014-07-12", false));
		assertFalse(cal.isHabile(DateUtil.stringToDate("2014-07-07"), false));

		cal.addDay("2014-07-10");
		cal.addDay("0000-12-25");
		assertFalse("a holiday is off even with weekends counted", cal.isHabile("2014-07-10", true));
		assertFalse(cal.isHabile(DateUtil.stringToDate("2014-07-10"), true));
		assertTrue(cal.contains(DateUtil.stringToDate("2014-07-10")));
		assertTrue("a dated holiday is one year only", cal.isHabile("2015-07-10", false));
		assertFalse("a yearly holiday repeats", cal.isHabile("2030-12-25", false));
		assertFalse(cal.isHabile("25/12/2014", false));
	}

	@Test
	public void workingDayCountsWithWeekendsCountedOrNot() {
		ProjectCalendar cal = new ProjectCalendar();
		assertEquals(5, cal.numHabileDays("2014-07-07", "2014-07-13", false));
		assertEquals(7, cal.numHabileDays("2014-07-07", "2014-07-13", true));
		assertEquals(0, cal.numHabileDays("2014-07-12", "2014-07-12", false));
		assertEquals(1, cal.numHabileDays("2014-07-12", "2014-07-12", true));
		assertEquals(0, cal.numHabileDays("2014-07-09", "2014-07-08", false));

		assertEquals("2014-07-14", cal.addHabileDays("2014-07-11", 1, false));
		assertEquals("2014-07-12", cal.addHabileDays("2014-07-11", 1, true));
		assertEquals("2014-07-11", cal.addHabileDays("2014-07-11", 0, false));
		assertEquals("2014-07-14", cal.addHabileDays("2014-07-12", 0, false));
		assertEquals("2014-07-04", cal.addHabileDays("2014-07-07", -1, false));

		cal.addDay("2014-07-10");
		assertEquals(4, cal.numHabileDays("2014-07-07", "2014-07-13", false));
		assertEquals(6, cal.numHabileDays("2014-07-07", "2014-07-13", true));
		// A 3-day task from Wednesday: Wed, (Thu off), Fri, Mon.
		assertEquals("2014-07-14", cal.addHabileDays("2014-07-09", 2, false));
		assertEquals("2014-07-09", cal.addHabileDays("2014-07-14", -2, false));
	}

	@Test
	public void holidayListStaysSortedWithoutDuplicates() {
		ProjectCalendar cal = new ProjectCalendar();
		cal.addDay("2014-07-10");
		cal.addDay("2014-05-01");
		cal.addDay("2014-07-10");
		cal.addDay("0000-12-25");
		assertEquals(Arrays.asList("0000-12-25", "2014-05-01", "2014-07-10"), cal.getDays());

		cal.replaceDay("2014-05-01", "2014-08-15");
		assertEquals(Arrays.asList("0000-12-25", "2014-07-10", "2014-08-15"), cal.getDays());
		cal.replaceDay("2014-07-10", "2014-07-10");
		cal.deleteDay("2014-01-01");
		assertEquals(Arrays.asList("0000-12-25", "2014-07-10", "2014-08-15"), cal.getDays());
		cal.deleteDay("0000-12-25");
		assertEquals(Arrays.asList("2014-07-10", "2014-08-15"), cal.getDays());
	}
}
