package es.zalvetro.model;

import es.zalvetro.util.DateUtil;

import java.util.Objects;

/**
 * Days off of one resource, from start to end (both in store format, yyyy-MM-dd).
 */
public class Vacation {

    private String start;
    private String end;
    /**
     * Id of the resource the days off belong to.
     */
    private int resource;

    public void setStart(String start) {
        this.start = start;
    }

    public String getStart() {
        return start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getEnd() {
        return end;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public int getResource() {
        return resource;
    }

    /**
     * Equal when start, end and resource match, so a fresh copy finds the stored vacation in a
     * list (contains, indexOf, remove).
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vacation)) {
            return false;
        }
        Vacation v = (Vacation) o;
        return resource == v.resource && Objects.equals(start, v.start) && Objects.equals(end, v.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end, resource);
    }

    /**
     * The list row text, in display format: the start date, " ... ", then the end date, e.g.
     * "10/07/2014 ... 31/07/2014". DaysOffEditActivity splits it back on " ... ".
     */
    @Override
    public String toString() {
        return DateUtil.getDateToShow(start) + " ... " + DateUtil.getDateToShow(end);
    }
}
