/*
 * A timestamp with a load and a start or end flag; toString prints the local date, then "s (load)"
 * or "e (load)".
 */
package es.zalvetro.model;

import java.util.Date;

public class DatePart 
{
	public long date;
	public int load;
	public boolean start;
	
	public String toString()
	{
		Date aux = new Date();
		aux.setTime(date);
		String result = aux.toLocaleString();
		result += " - ";
		if (start)
			result += "s (";
		else
			result += "e (";
		result += load + ")";
		return result;
	}
}
