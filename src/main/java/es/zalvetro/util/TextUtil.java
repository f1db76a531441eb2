package es.zalvetro.util;

import java.util.Locale;

/**
 * Static text helpers: number padding, XML escaping and file names.
 */
public class TextUtil {

	/**
	 * Pads a number to at least two digits: 7 gives "07", 12 gives "12". Always ASCII digits,
	 * because stored dates are built with it.
	 */
	public static String zeroFill(int number) {
		return String.format(Locale.ROOT, "%02d", number);
	}

	/**
	 * Escapes a text for an XML attribute or element: & < > " ' become entities. null gives "".
	 */
	public static String escapeXml(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Turns a project name into a file name: characters a file system refuses (/ \ : * ? " < > |
	 * and control characters) become "_", and the extension is added, ".xml" when xml is true and
	 * ".gan" otherwise. For example "Plan 1/2" gives "Plan 1_2.gan".
	 */
	public static String parseFileName(String name, boolean xml) {
		String fileName = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
		return fileName + (xml ? ".xml" : ".gan");
	}

	/**
	 * The billing public key handed to the in-app billing helper.
	 */
	public static String getMyValue() {
		return ""; // The key is not in the sources.
	}
}
