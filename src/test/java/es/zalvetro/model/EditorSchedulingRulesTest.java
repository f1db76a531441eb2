package es.zalvetro.model;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.zalvetro.TestSupport;

/**
 * The rules that the Gantt editor's gestures call, on the sample project: Plans {Survey
 * 07-07..07-08, Drawings 07-09..07-11}, Permit (a milestone, 07-14); Survey -FS-> Drawings.
 * July 2014: the 7th is a Monday.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSchedulingRulesTest {

	private Project prj;
	private Tasks tasks;
	private Task plans, survey, drawings, permit;

	@Before
	public void setUp() throws Exception {
		prj = TestSupport.openSample();
		tasks = prj.getTasks();
		plans = tasks.getTaskById(0);
		survey = tasks.getTaskById(1);
		drawings = tasks.getTaskById(2);
		permit = tasks.getTaskById(3);
	}

	private static String dates(Task t) {
		return t.getStart() + ".." + t.getEnd() + " " + t.getDuration();
	}

	private void link(Task from, Task to, int type) {
		Sucesor s = new Sucesor();
		s.setStartTask(from.getId());
		s.setEndTask(to.getId());
		s.setType(type);
		s.setHardness("Strong");
		prj.getConnections().add(s);
	}

	@Test
	public void startHandleMovesByCalendarDaysAndPullsStartLinkedFollowers() {
		link(survey, drawings, 1);
		survey.moveStart(-1, prj);
		assertEquals("a Sunday start adds no working day", "2014-07-06..2014-07-08 2", dates(survey));
		assertEquals("2014-07-06", plans.getStart());
		assertEquals("start-to-start: from the first working day, same length", "2014-07-07..2014-07-09 3", dates(drawings));
		assertEquals("2014-07-06..2014-07-09", plans.getStart() + ".." + plans.getEnd());

		permit.moveStart(2, prj);
		assertEquals("a milestone stays one day", "2014-07-16..2014-07-16 1", dates(permit));
	}

	@Test
	public void endHandleShiftsAFinishToStartFollowerAndStretchesAFinishToFinishOne() {
		// As the end handle calls it: the new end, no steps done, start kept.
		survey.setEnd("2014-07-14", prj, false, false, false);
		assertEquals("over a weekend", "2014-07-07..2014-07-14 6", dates(survey));
		assertEquals("2014-07-15..2014-07-17 3", dates(drawings));
		assertEquals("2014-07-07..2014-07-17 9", dates(plans));

		prj.getConnections().clear();
		link(survey, drawings, 3);
		survey.setEnd("2014-07-21", prj, false, false, false);
		assertEquals("2014-07-15..2014-07-21 5", dates(drawings));
	}

	@Test
	public void indentOutdentUpAndDownKeepTheirLevelsRules() {
		prj.getConnections().clear();
		tasks.indentTask(survey.getId(), prj);
		tasks.indentTask(plans.getId(), prj);
		tasks.up(survey.getId());
		tasks.down(drawings.getId());
		tasks.outdentTask(permit.getId(), prj);
		assertEquals("firsts, lasts and top-level tasks stay", "[Plans, Survey, Drawings, Permit]", names());

		tasks.indentTask(drawings.getId(), prj);
		assertEquals(survey.getId(), drawings.getParentId());
		assertEquals("the new parent spans its child", "2014-07-09..2014-07-11", survey.getStart() + ".." + survey.getEnd());
		tasks.outdentTask(drawings.getId(), prj);
		assertEquals("under a child: right after its old parent", plans.getId(), drawings.getParentId());
		assertEquals(1, plans.getChildren().indexOf(drawings));
		tasks.outdentTask(survey.getId(), prj);
		assertEquals("under a top-level task: at the end", "[Plans, Drawings, Permit, Survey]", names());

		tasks.up(survey.getId());
		tasks.down(plans.getId());
		assertEquals("[Survey, Plans, Drawings, Permit]", names());
	}

	private String names() {
		StringBuilder b = new StringBuilder();
		for (Task t : tasks.getTaskList(true))
			b.append(b.length() == 0 ? "[" : ", ").append(t.getName());
		return b.append("]").toString();
	}

	@Test
	public void lastTaskIdSeesIdsAmongChildren() {
		drawings.setId(9);
		assertEquals(9, tasks.getLastTaskId());
		assertEquals(10, prj.getNewTaskId());
	}
}
