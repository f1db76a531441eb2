/*
 * Pairs a task property id with a value; clone gives a copy with new String instances for both
 * fields.
 */
package es.zalvetro.model;

public class CustomProperty implements Cloneable 
{
	private String taskPropertyId;
	private String value;

	/**
	 * super.clone copies the fields as they are, then both strings are replaced; a null field
	 * makes new String throw NullPointerException.
	 */
	@Override
	public Object clone()
	{
		Object clone = null;
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		((CustomProperty) clone).setTaskPropertyId(new String(taskPropertyId));
		((CustomProperty) clone).setValue(new String(value));
		return clone;
	}

	public void setTaskPropertyId(String taskPropertyId) {
		this.taskPropertyId = taskPropertyId;
	}

	public String getTaskPropertyId() {
		return taskPropertyId;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
