package es.zalvetro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.zalvetro.TestSupport;

/**
 * The rules the task screens rest on, on the sample: 0 Plans {1 Survey 07-07..07-08, 2 Drawings
 * 07-09..07-11}, 3 Permit 07-14 (July 2014, 07-07 is a Monday); Ana (no rate) on 1, Luis (30) on 2.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

	private Project prj;
	private Tasks tasks;

	@Before
	public void setUp() throws Exception {
		prj = TestSupport.openSample();
		tasks = prj.getTasks();
	}

	private Sucesor link(int from, int to, int type, int lag) {
		Sucesor s = new Sucesor();
		s.setStartTask(from);
		s.setEndTask(to);
		s.setType(type);
		s.setDifference(lag);
		prj.getConnections().add(s);
		return s;
	}

	private void assertDates(String start, String end, Task t) {
		assertEquals(start, t.getStart());
		assertEquals(end, t.getEnd());
	}

	@Test
	public void eachLinkTypeAndLagPlaceTheSuccessor() {
		Task permit = tasks.getTaskById(3);
		permit.setMeeting(false);
		permit.setDuration(2);
		Sucesor s = link(2, 3, 2, 0);
		int[][] typeLag = {{2, 0}, {2, 2}, {1, 1}, {3, 0}, {4, 0}};
		String[][] dates = {{"2014-07-14", "2014-07-15"}, {"2014-07-16", "2014-07-17"}, {"2014-07-10", "2014-07-11"},
				{"2014-07-10", "2014-07-11"}, {"2014-07-07", "2014-07-08"}};
		for (int i = 0; i < typeLag.length; i++) {
			s.setType(typeLag[i][0]);
			s.setDifference(typeLag[i][1]);
			tasks.recalcDates(permit, prj);
			assertDates(dates[i][0], dates[i][1], permit);
		}

		// Two links: the later date (Drawings' end) wins, with its own lag, not the other link's.
		s.setType(2);
		s.setDifference(0);
		link(1, 3, 1, 5);
		tasks.recalcDates(permit, prj);
		assertDates("2014-07-14", "2014-07-15", permit);
	}

	@Test
	public void summarySpansItsChildren() {
		Task plans = tasks.getTaskById(0);
		Task drawings = tasks.getTaskById(2);
		drawings.setEnd("2014-07-15", prj, true, true, false);
		tasks.recalcDates(drawings, prj);
		assertDates("2014-07-07", "2014-07-15", plans);
		assertEquals(7, plans.getDuration());

		tasks.getTaskById(3).setStart("2014-07-21", prj, true, true, true);
		tasks.indentTask(3, prj);
		assertEquals(0, tasks.getTaskById(3).getParentId());
		assertDates("2014-07-07", "2014-07-21", plans);
		assertEquals(11, plans.getDuration());
	}

	@Test
	public void costFromAllocationsRatesAndManualValue() {
		assertEquals(0.0, tasks.getTaskById(1).getCost(prj), 0); // no rate counts as 0
		assertEquals(90.0, tasks.getTaskById(2).getCost(prj), 0); // 3 days x 30, whatever the load
		assertEquals(90.0, tasks.getTaskById(0).getCost(prj), 0);

		Allocation a = new Allocation();
		a.setTask(0);
		a.setResource(2);
		a.setFunction("Default:1");
		prj.getAllocations().add(a);
		assertEquals(5 * 30.0 + 90.0, tasks.getTaskById(0).getCost(prj), 0);

		tasks.getTaskById(2).setCostManual(true);
		tasks.getTaskById(2).setCostManualValue(1000);
		assertEquals(150.0 + 1000.0, tasks.getTaskById(0).getCost(prj), 0);
		tasks.getTaskById(0).setCostManual(true);
		tasks.getTaskById(0).setCostManualValue(7);
		assertEquals(7.0, tasks.getTaskById(0).getCost(prj), 0);
	}

	@Test
	public void newTasksAndLinksCopyAndHashSetsFindRenamedTasks() {
		Task made = new Task(-1, "", false, "", 0, "", 0, 0, false); // as the task screens make one
		assertEquals(0, ((Task) made.clone()).getNotes().size());
		assertEquals(2, ((Sucesor) link(2, 3, 2, 0).clone()).getType()); // no hardness set
		Set<Task> set = new HashSet<Task>(tasks.get_tasks());
		tasks.getTaskById(3).setName("Building permit");
		assertTrue(set.contains(tasks.getTaskById(3)));
	}

	@Test
	public void progressRollsUpWeightedByDuration() {
		tasks.getTaskById(2).setComplete(33, prj);
		assertEquals(59, tasks.getTaskById(0).getComplete()); // (2 x 100 + 3 x 33) / 5 = 59.8, truncated
		tasks.getTaskById(1).setComplete(0, prj);
		assertEquals(19, tasks.getTaskById(0).getComplete()); // 3 x 33 / 5 = 19.8
		tasks.getTaskById(2).setComplete(100, prj);
		tasks.getTaskById(1).setComplete(100, prj);
		assertEquals(100, tasks.getTaskById(0).getComplete());
	}
}
