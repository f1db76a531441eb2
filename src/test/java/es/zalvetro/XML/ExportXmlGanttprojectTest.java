/*
 * Checks that the GanttProject XML the app writes reads back as the same project. The first test
 * parses a fixed file holding every element the reader takes. It writes that project with
 * ExportXmlGanttproject.projectToXml, parses the text again and asserts on the re-read project, so
 * each value has passed through both the reader and the writer. Last, it writes the re-read
 * project and wants the same text. The second test builds a project in code and checks that markup
 * in its name and an unset web link survive the round trip.
 */
package es.zalvetro.XML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.zalvetro.TestSupport;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.Project;
import es.zalvetro.model.ProjectCalendar;
import es.zalvetro.model.Resource;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.model.Vacation;

/** The project writer and reader: what the app writes it reads back as the same project. */
@RunWith(RobolectricTestRunner.class)
public class ExportXmlGanttprojectTest {

	/** A GanttProject file with something of every kind that the reader takes. */
	private static final String FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<project name=\"R&amp;D &lt;plan&gt; &quot;A&quot;\" webLink=\"http://example.com/?a=1&amp;b=2\">\n"
			+ "<description>Lab &amp; office</description>\n"
			+ "<view id=\"resource-table\"><field id=\"0\" name=\"Name &amp; role\" width=\"54\" order=\"0\"/></view>\n"
			+ "<calendars><day-types><calendar id=\"1\" name=\"default\">\n"
			+ "<default-week sun=\"1\" mon=\"0\" tue=\"0\" wed=\"0\" thu=\"0\" fri=\"0\" sat=\"1\"/>\n"
			+ "<only-show-weekends value=\"true\"/></calendar></day-types>\n"
			+ "<date year=\"\" month=\"12\" date=\"25\"/><date year=\"2015\" month=\"1\" date=\"3\"/></calendars>\n"
			+ "<tasks color=\"#8cb6ce\"><taskproperties>"
			+ "<taskproperty id=\"tpc0\" name=\"Area &amp; zone\" type=\"custom\" valuetype=\"text\" defaultvalue=\"x&amp;y\"/>"
			+ "</taskproperties>\n"
			+ "<task id=\"1\" name=\"Phase\" meeting=\"false\" start=\"2015-01-02\" duration=\"3\" complete=\"40\" expand=\"true\">\n"
			+ "  <task id=\"2\" name=\"Dig &amp; pour\" color=\"#ff9900\" meeting=\"false\" start=\"2015-01-02\" duration=\"3\" complete=\"50\" priority=\"2\" expand=\"true\" cost-manual-value=\"120.5\">\n"
			+ "    <notes><![CDATA[Call <Ana> & Luis]]></notes>\n"
			+ "    <depend id=\"4\" type=\"2\" difference=\"1\" hardness=\"Strong\"/>\n"
			+ "    <customproperty taskproperty-id=\"tpc0\" value=\"North &amp; south\"/>\n"
			+ "    <task id=\"3\" name=\"Deep\" meeting=\"true\" start=\"2015-01-02\" duration=\"1\" complete=\"0\"/>\n"
			+ "  </task>\n"
			+ "</task>\n"
			+ "<task id=\"4\" name=\"Walls\" meeting=\"false\" start=\"2015-01-07\" duration=\"2\" complete=\"0\">\n"
			+ "  <depend id=\"1\" type=\"3\" difference=\"-2\"/>\n"
			+ "</task></tasks>\n"
			+ "<resources><custom-property-definition id=\"tpc1\" name=\"Grade &amp; level\" type=\"text\" default-value=\"B&amp;C\"/>\n"
			+ "<resource id=\"7\" name=\"Ana\" function=\"Default:1\" contacts=\"ana@example.com\" phone=\"555\">\n"
			+ "  <custom-property definition-id=\"tpc1\" value=\"A&amp;B\"/><rate name=\"standard\" value=\"25.5\"/>\n"
			+ "</resource>\n"
			+ "<resource id=\"8\" name=\"Luis\" function=\"11\"/></resources>\n"
			+ "<allocations><allocation task-id=\"2\" resource-id=\"7\" function=\"Default:1\" responsible=\"true\" load=\"100.0\"/>\n"
			+ "<allocation task-id=\"4\" resource-id=\"8\" function=\"11\" responsible=\"false\" load=\"50.0\"/></allocations>\n"
			+ "<vacations><vacation start=\"2015-02-02\" end=\"2015-02-06\" resourceid=\"8\"/></vacations>\n"
			+ "<roles roleset-name=\"Default\"/><roles roleset-name=\"SoftwareDevelopment\"/>\n"
			+ "<roles><role id=\"11\" name=\"Site &amp; chief\"/></roles>\n"
			+ "</project>\n";

	/**
	 * Encodes as UTF-8 to match the encoding the XML header declares, then reads with the same SAX
	 * handler the app uses.
	 */
	private static Project read(String xml) throws Exception {
		return TestSupport.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void projectWrittenByTheAppReadsBackTheSame() throws Exception {
		Project first = read(FILE);
		String written = ExportXmlGanttproject.projectToXml(first);
		// The assertions below are on p, the project read from the app's own output, not on first.
		Project p = read(written);

		// The file's &amp;, &lt;, &gt; and &quot; must come back as plain characters after being
		// written out and escaped again.
		assertEquals("R&D <plan> \"A\"", p.getName());
		assertEquals("http://example.com/?a=1&b=2", p.getWebLink());
		assertEquals("Lab & office", p.getDescription());
		assertEquals("Name & role", p.getResourceFields().get(0).getName());

		// Tasks and their nesting; the ends follow the working weekends and the holiday of 3 January.
		List<Task> top = p.getTasks().get_tasks();
		assertEquals(2, top.size());
		Task dig = top.get(0).getChildren().get(0);
		assertEquals("Dig & pour", dig.getName());
		assertEquals(1, dig.getParentId());
		// Starts Friday 2015-01-02 with duration 3. The 2nd is day one, Saturday the 3rd is a
		// dated holiday and skipped, Sunday the 4th counts because weekends work here, and Monday
		// the 5th is day three.
		assertEquals("2015-01-05", dig.getEnd());
		assertEquals("#ff9900", dig.getColor());
		assertEquals(2, dig.getPriority());
		assertEquals(50, dig.getComplete());
		assertTrue(dig.isCostManual());
		assertEquals(120.5, dig.getCostManualValue(), 0);
		// The notes come from a CDATA section, so <, > and & are raw in the text and must be
		// written back in a form the reader takes.
		assertEquals("[Call <Ana> & Luis]", dig.getNotes().toString());
		assertEquals("North & south", dig.getCustomItems().get(0).getValue());
		// The file's custom task property is looked for at the end of the list, not at index 0.
		assertEquals("Area & zone", p.getTaskProperties().get(p.getTaskProperties().size() - 1).getName());
		Task deep = dig.getChildren().get(0);
		assertEquals(2, deep.getParentId());
		assertTrue(deep.isMeeting());
		assertEquals("Walls", top.get(1).getName());

		// Links.
		assertEquals(2, p.getConnections().size());
		Sucesor fs = p.getSucesors(2).get(0);
		assertEquals(4, fs.getEndTask());
		assertEquals(2, fs.getType());
		assertEquals(1, fs.getDifference());
		// Task 4's link back to task 1 keeps type 3 and a difference of -2, so a negative sign
		// survives writing.
		Sucesor ff = p.getSucesors(4).get(0);
		assertEquals(1, ff.getEndTask());
		assertEquals(3, ff.getType());
		assertEquals(-2, ff.getDifference());

		// Resources with rates and custom properties, allocations, days off and roles.
		Resource ana = p.getResourceById(7);
		assertEquals(25.5, ana.getRate(), 0);
		assertEquals("A&B", ana.getCustomProperties().get(0).getValue());
		assertEquals("Grade & level", p.getCustomPropertyDefinitions().get(0).getName());
		assertEquals("B&C", p.getCustomPropertyDefinitions().get(0).getDefaultValue());
		assertEquals("11", p.getResourceById(8).getFunction());
		// Luis has no rate element in the file, and his rate reads back as -1.
		assertEquals(-1, p.getResourceById(8).getRate(), 0);
		// Allocations keep file order: index 1 is the second one, task 4 with resource 8.
		Allocation a = p.getAllocations().get(1);
		assertEquals(4, a.getTask());
		assertEquals(8, a.getResource());
		assertEquals("11", a.getFunction());
		assertFalse(a.isResponsible());
		assertEquals(50f, a.getLoad(), 0);
		assertTrue(p.getAllocations().get(0).isResponsible());
		Vacation v = p.getVacations().get(0);
		assertEquals("2015-02-02", v.getStart());
		assertEquals("2015-02-06", v.getEnd());
		assertEquals(8, v.getResource());
		// Each roles element with a roleset-name sets its flag; the third roles element carries
		// the project's own role 11.
		assertTrue(p.isRolesDefault());
		assertTrue(p.isRolesSoftware());
		assertEquals("Site & chief", p.getRoleById(11).getName());

		// The calendar: week, yearly and dated holidays, working weekends.
		ProjectCalendar cal = p.getDefaultCalendar();
		// The yearly holiday, given with an empty year, is held with year 0000; the dated one
		// keeps 2015, in file order.
		assertEquals("[0000-12-25, 2015-01-03]", cal.getDays().toString());
		assertFalse(cal.getDaysOfWeek()[6]);
		assertTrue(cal.getDaysOfWeek()[1]);
		// The only-show-weekends value of true comes back as countWeekends.
		assertTrue(p.isCountWeekends());

		// A second write of the re-read project must equal the first, so nothing shifts across a
		// full write and read.
		assertEquals("written again, the file is the same", written, ExportXmlGanttproject.projectToXml(p));
	}

	@Test
	public void newProjectWithMarkupInItsNameReadsBack() throws Exception {
		// As the new-project form makes it: no web link, no calendar.
		Project made = new Project();
		// The name holds &, ', <, " and >, every character that must be escaped in an attribute.
		made.setName("Tom & Jerry's <\"plan\">");
		made.setCountWeekends(true);
		String written = ExportXmlGanttproject.projectToXml(made);
		// The web link is never set, yet it is written as an empty attribute and reads back as "".
		assertTrue(written.contains("webLink=\"\""));

		Project p = read(written);
		assertEquals("Tom & Jerry's <\"plan\">", p.getName());
		assertEquals("", p.getWebLink());
		assertTrue(p.isCountWeekends());
	}
}
