package es.zalvetro.model;

/**
 * Definition of a resource custom property. An empty default value is left out of the XML.
 */
public class CustomPropertyDefinition {
	private String id;
	private String name;
	private String type;
	private String defaultValue = "";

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

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
