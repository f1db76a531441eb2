/*
 * Holds one task display column setting, a property id, an order and a width, all kept as strings
 * with plain getters and setters.
 */
package es.zalvetro.model;

public class TaskDisplayColumn {
	private String propertyId;
	private String order;
	private String width;
	
	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getOrder() {
		return order;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getWidth() {
		return width;
	}
}
