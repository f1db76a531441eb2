/*
 * Holds a project's name, description and the rolesDefault, rolesSoftware and countWeekends flags,
 * the same five basic fields that Project has, without tasks, resources or calendars. toBundle and
 * fromBundle copy these fields to and from an Android Bundle using each field's name as its key.
 */
package es.zalvetro.model;

import android.os.Bundle;

public class ProjectBasic 
{
	private String name;
	private String description;
	private boolean rolesDefault;
	private boolean rolesSoftware;
	private boolean countWeekends;
	
	/**
	 * Uses each field's own name as its key, which fromBundle expects.
	 */
	public Bundle toBundle()
	{
		Bundle b = new Bundle();
		b.putString("name", name);
		b.putString("description", description);
		b.putBoolean("rolesDefault", rolesDefault);
		b.putBoolean("rolesSoftware", rolesSoftware);
		b.putBoolean("countWeekends", countWeekends);
		return b;
	}
	/**
	 * A bundle without these keys gives a null name and description and false flags.
	 */
	public static ProjectBasic fromBundle(Bundle b)
	{
		ProjectBasic p = new ProjectBasic();
		p.setName(b.getString("name"));
		p.setDescription(b.getString("description"));
		p.setRolesDefault(b.getBoolean("rolesDefault"));
		p.setRolesSoftware(b.getBoolean("rolesSoftware"));
		p.setCountWeekends(b.getBoolean("countWeekends"));
		return p;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setRolesDefault(boolean rolesDefault) {
		this.rolesDefault = rolesDefault;
	}
	public boolean isRolesDefault() {
		return rolesDefault;
	}
	public void setRolesSoftware(boolean rolesSoftware) {
		this.rolesSoftware = rolesSoftware;
	}
	public boolean isRolesSoftware() {
		return rolesSoftware;
	}
	public boolean isCountWeekends() {
		return countWeekends;
	}
	public void setCountWeekends(boolean countWeekends) {
		this.countWeekends = countWeekends;
	}
}
