package es.zalvetro.model;

import java.util.Date;

/**
 * One segment of a resource's load chart: from start to end the resource carries load percent.
 * getEnd returns the stored Date itself, so callers may change it in place.
 */
public class ResourcePart {

    private Date start;
    private Date end;
    private int load = 0;

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getStart() {
        return start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Date getEnd() {
        return end;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public int getLoad() {
        return load;
    }
}
