package es.zalvetro.XML;

import es.zalvetro.model.ProjectCalendar;

/**
 * Used to transform a project into MS Project .xml format
 * 
 *
 */
public class ExportXmlMsproject {

	public ExportXmlMsproject() {
		
		
	}

	/**
	 * Builds the opening of a Calendar element, indented by numTab tabs, with UID and Name
	 * children one tab deeper.
	 */
	public String CalendarToXML(int numTab, ProjectCalendar cal) {
		// Escape markup characters so the name cannot break the XML structure
		String name = cal.getName();
		if (name != null) {
			// The ampersand is replaced first so the ampersands added by the other two entities
			// are not escaped a second time.
			name = name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
		String res = tab(numTab) + "<Calendar>\n";
		res += tab(numTab +1) + "<UID>" + cal.getId_calendar() + "</UID>\n";
		// A null name is concatenated as the text null.
		res += tab(numTab +1) + "<Name>" + name +"</Name>\n";
		return res;
	}
	/**
	 * Get a number of tabulations to format the content of the xml
	 * @param numTabs
	 * @return String with the tabulations
	 */
	private String tab(int numTabs) {

		// Zero or negative numTabs gives an empty string; tab(2) gives two tab characters.
		String res = "";
		for (int i = 0; i < numTabs; i++) {
			res += "\t";
		}
		return res;
	}
}
