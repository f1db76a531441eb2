package es.zalvetro.model;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.ZalvetroApplication;
import es.zalvetro.util.DateUtil;

/** The rules under the resource screens: load over time, role codes, days off by resource. */
@RunWith(RobolectricTestRunner.class)
public class ResourceRulesTest {

	/** A project whose resource 1 works on the given tasks: {start day, end day, load} in March 2024. */
	private static Project project(int[]... tasks) {
		Project p = new Project();
		Resource r = new Resource();
		r.setId(1);
		p.getResources().add(r);
		int id = 0;
		for (int[] t : tasks) {
			p.getTasks().get_tasks().add(new Task(id, "T" + id, false, day(t[0]), 1, day(t[1]), 0, 1, false));
			Allocation a = new Allocation();
			a.setTask(id++);
			a.setResource(1);
			a.setLoad(t[2]);
			p.getAllocations().add(a);
		}
		return p;
	}

	private static String day(int d) {
		return String.format("2024-03-%02d", d);
	}

	/** The chart's segments of resource 1, as "first..last:load" by day of March. */
	private static String loads(Project p) {
		StringBuilder sb = new StringBuilder();
		for (ResourcePart part : p.getResourceList(true).get(0).getParts()) {
			sb.append(sb.length() > 0 ? " " : "").append(DateUtil.dateToStringStore(part.getStart()).substring(8))
					.append("..").append(DateUtil.dateToStringStore(part.getEnd()).substring(8)).append(':')
					.append(part.getLoad());
		}
		return sb.toString();
	}

	@Test
	public void loadOverTime() {
		assertEquals("01..03:100", loads(project(new int[] {1, 3, 100})));
		assertEquals("01..04:50 05..08:80 09..10:50", loads(project(new int[] {1, 10, 50}, new int[] {5, 8, 30})));
		assertEquals("01..05:50 06..10:30", loads(project(new int[] {1, 5, 50}, new int[] {6, 10, 30})));
		assertEquals("01..02:50 03..05:80 06..10:30", loads(project(new int[] {1, 5, 50}, new int[] {3, 10, 30})));
		// a gap between two tasks of the same load stays a gap
		assertEquals("01..02:50 10..12:50", loads(project(new int[] {1, 2, 50}, new int[] {10, 12, 50})));
		// short tasks one after another inside a long one
		assertEquals("01..01:20 02..03:50 04..04:20 05..06:60 07..10:20",
				loads(project(new int[] {1, 10, 20}, new int[] {2, 3, 30}, new int[] {5, 6, 40})));
		// tasks that start on the same day
		assertEquals("01..02:80 03..04:100 05..06:50",
				loads(project(new int[] {1, 6, 50}, new int[] {1, 4, 30}, new int[] {3, 4, 20})));
		assertEquals("01..02:60 03..04:40",
				loads(project(new int[] {1, 4, 20}, new int[] {1, 4, 20}, new int[] {1, 2, 20})));
	}

	@Test
	public void roleCodesBothWays() {
		Context ctx = TestSupport.app();
		Project p = new Project();
		Role surveyor = new Role();
		surveyor.setId(7);
		surveyor.setName("Surveyor");
		p.getRoles().add(surveyor);
		int[] names = {R.string.role_undefined, R.string.role_manager, R.string.role_developer, R.string.role_doc_writer,
				R.string.role_tester, R.string.role_g_designer, R.string.role_translator, R.string.role_packager,
				R.string.role_analyst, R.string.role_w_designer, R.string.role_unspecified};
		Resource res = new Resource();
		Allocation alloc = new Allocation();
		for (int i = 0; i < names.length; i++) {
			String code = (i < 2 ? "Default:" : "SoftwareDevelopment:") + i;
			res.setFunctionByName(ctx.getString(names[i]), ctx, p);
			alloc.setFunctionByName(ctx.getString(names[i]), ctx, p);
			assertEquals(code, res.getFunction());
			assertEquals(code, alloc.getFunction());
			assertEquals(ctx.getString(names[i]), alloc.getFunctionName(ctx, p));
		}
		res.setFunctionByName("Surveyor", ctx, p);
		alloc.setFunctionByName("Surveyor", ctx, p);
		assertEquals("7", res.getFunction());
		assertEquals("Surveyor", alloc.getFunctionName(ctx, p));
		res.setFunctionByName("Nobody", ctx, p);
		assertEquals("an unknown name keeps the role", "7", res.getFunction());
	}

	private static Vacation daysOff(int resource, String start, String end) {
		Vacation v = new Vacation();
		v.setResource(resource);
		v.setStart(start);
		v.setEnd(end);
		return v;
	}

	@Test
	public void daysOffByResource() {
		Project p = new Project();
		p.getVacations().add(daysOff(1, "2024-03-01", "2024-03-05"));
		p.getVacations().add(daysOff(2, "2024-03-01", "2024-03-05"));
		p.getVacations().add(daysOff(1, "2024-04-01", "2024-04-02"));
		assertEquals(2, p.getVacationsByResource(1).size());
		assertEquals(p.getVacations().get(2), p.getVacationsByResource(1).get(1));
		assertEquals(0, p.getVacationsByResource(3).size());

		ZalvetroApplication app = TestSupport.app();
		app.setAuxVacations(p.getVacations());
		assertEquals(1, app.getAuxVacatiosByResource(2).size());
		// the same dates of another resource are another period
		assertFalse(p.getVacationsByResource(1).contains(daysOff(2, "2024-03-01", "2024-03-05")));
	}
}
