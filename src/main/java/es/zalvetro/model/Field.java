package es.zalvetro.model;

/**
 * A column of the GanttProject resource table. Width and order are kept as strings, as read.
 */
public class Field {
	private String id;
	private String name;
	private String width;
	private String order;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getWidth() {
		return width;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getOrder() {
		return order;
	}
}
