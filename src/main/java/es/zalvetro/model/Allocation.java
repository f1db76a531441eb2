/*
 * Holds one assignment of a resource to a task, with a function string, a responsible flag and a
 * load, and copies these five fields to and from an Android Bundle under matching keys. The task
 * and resource are kept as ids: getTaskName searches a task tree recursively for the id, and
 * getResourceName scans a resource list. The function is stored either as "Default:n" or
 * "SoftwareDevelopment:n" for built-in roles, or as a bare project role id for user roles.
 * setFunctionByName and setFunctionByNumber build that string, and getFunctionName turns it back
 * into a label.
 */
package es.zalvetro.model;

import android.content.Context;
import android.os.Bundle;

import es.solbetor.R;

import java.util.List;

public class Allocation 
{
	private int task;
	private int resource;
	private String function;
	private boolean responsible;
	private float load;
	
	public Bundle toBundle()
	{
		Bundle b = new Bundle();
		b.putInt("task", task);
		b.putInt("resource", resource);
		b.putString("function", function);
		b.putBoolean("responsible", responsible);
		b.putFloat("load", load);
		return b;
	}
	/**
	 * Reads the keys that toBundle writes; a missing key gives 0 for the numbers, false for the
	 * flag and null for the function.
	 */
	public static Allocation fromBundle(Bundle b)
	{
		Allocation a = new Allocation();
		a.setTask(b.getInt("task"));
		a.setResource(b.getInt("resource"));
		a.setFunction(b.getString("function"));
		a.setResponsible(b.getBoolean("responsible"));
		a.setLoad(b.getFloat("load"));
		return a;
	}
	
	public int getTask() {
		return task;
	}
	
	/**
	 * Depth-first search; a match at this level stops the loop, but a match found inside a child's
	 * subtree does not, so a later sibling's subtree match replaces it; returns "" when nothing
	 * matches.
	 */
	public String getTaskName(List<Task> tasks)
	{
		String name = "";
		for (Task t : tasks)
		{
			if (t.getId() == task)
			{
				name = t.getName();
				break;
			}
			else
			{
				String aux = getTaskName(t.getChildren());
				if (!"".equals(aux)) name = aux;
			}
		}
		return name;
	}
	public void setTask(int task) {
		this.task = task;
	}
	public int getResource() {
		return resource;
	}
	public void setResource(int resource) {
		this.resource = resource;
	}
	public String getFunction() {
		return function;
	}
	public void setFunction(String function) {
		this.function = function;
	}
	public boolean isResponsible() {
		return responsible;
	}
	public void setResponsible(boolean responsible) {
		this.responsible = responsible;
	}
	public float getLoad() {
		return load;
	}
	public void setLoad(float load) {
		this.load = load;
	}

	/**
	 * Scans the whole list, so the last resource with the id wins; "" if none has it.
	 */
	public String getResourceName(List<Resource> res) 
	{
		String name = "";
		for (Resource r : res)
		{
			if (r.getId() == resource) 
				name = r.getName();
		}
		return name;
	}
	
	/**
	 * Built-in labels map to ids 0 and 1 under "Default" and 2 to 10 under "SoftwareDevelopment",
	 * the same split at 2 that setFunctionByNumber uses. Any other name is looked up among the
	 * project's roles and stored as the bare role id; if no role has that name, function keeps its
	 * previous value.
	 */
	public void setFunctionByName(String fName, Context ctx, Project prj)
	{
		if (ctx.getString(R.string.role_undefined).equals(fName))
			function = "Default:0";
		else if (ctx.getString(R.string.role_manager).equals(fName))
			function = "Default:1";
		else if (ctx.getString(R.string.role_developer).equals(fName))
			function = "SoftwareDevelopment:2";
		else if (ctx.getString(R.string.role_doc_writer).equals(fName))
			function = "SoftwareDevelopment:3";
		else if (ctx.getString(R.string.role_tester).equals(fName))
			function = "SoftwareDevelopment:4";
		else if (ctx.getString(R.string.role_g_designer).equals(fName))
			function = "SoftwareDevelopment:5";
		else if (ctx.getString(R.string.role_translator).equals(fName))
			function = "SoftwareDevelopment:6";
		else if (ctx.getString(R.string.role_packager).equals(fName))
			function = "SoftwareDevelopment:7";
		else if (ctx.getString(R.string.role_analyst).equals(fName))
			function = "SoftwareDevelopment:8";
		else if (ctx.getString(R.string.role_w_designer).equals(fName))
			function = "SoftwareDevelopment:9";
		else if (ctx.getString(R.string.role_unspecified).equals(fName))
			function = "SoftwareDevelopment:10";
		else
		{
			for (Role role : prj.getRoles())
			{
				if (role.getName().equals(fName))
					function = role.getId() + "";
			}
		}
	}
	
	/**
	 * For example, 1 gives "Default:1" and 4 gives "SoftwareDevelopment:4".
	 */
	public void setFunctionByNumber(int number)
	{
		if (number < 2)
			function = "Default:" + number;
		else
			function = "SoftwareDevelopment:" + number;
	}
	
	public String getFunctionName(Context ctx, Project prj)
	{
		String value = "";
		boolean userDefined = false;
		// "SoftwareDevelopment:4" splits into two parts, so number is 4 and the label is
		// role_tester; "12" has one part, so it is read as project role id 12. Only the number
		// after the colon picks the label; the prefix is not checked. A non-numeric value throws
		// NumberFormatException.
		String[] parts = function.split(":");
		int number;
		if (parts.length < 2)
		{
			userDefined = true;
			number = Integer.parseInt(function);
		}
		else
			number = Integer.parseInt(parts[1]);
		// Takes the first project role with that id; value stays "" if none matches or if a
		// built-in number is outside 0 to 10.
		if (userDefined)
		{
			for (Role role : prj.getRoles())
			{
				if (role.getId() == number)
				{
					value = role.getName();
					break;
				}
			}
		}
		else
		{
			switch(number)
			{
				case 0: value = ctx.getString(R.string.role_undefined);	break;
				case 1: value = ctx.getString(R.string.role_manager); break;
				case 2: value = ctx.getString(R.string.role_developer); break;
				case 3: value = ctx.getString(R.string.role_doc_writer); break;
				case 4: value = ctx.getString(R.string.role_tester); break;
				case 5: value = ctx.getString(R.string.role_g_designer); break;
				case 6: value = ctx.getString(R.string.role_translator); break;
				case 7: value = ctx.getString(R.string.role_packager); break;
				case 8: value = ctx.getString(R.string.role_analyst); break;
				case 9: value = ctx.getString(R.string.role_w_designer); break;
				case 10: value = ctx.getString(R.string.role_unspecified); break;
			}
		}
		return value;
	}
}
