package es.zalvetro.model;

/**
 * A cost rate of a resource. The name is "standard", as GanttProject writes it.
 */
public class ResourceRate {

    private String name = "standard";
    private double value;

    public ResourceRate(double value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
