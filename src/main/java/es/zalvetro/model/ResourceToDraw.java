/*
 * Builds drawing data for one resource: the tasks allocated to it and a list of ResourcePart
 * spans, each a date range with one summed load. createTasks must run first, because createParts
 * reads the task list through createOrderedArray. createOrderedArray turns each task into a start
 * marker and an end marker, sorted by date and carrying this resource's load on that task.
 * createParts walks consecutive markers and carries the running load forward by writing it back
 * into them. It then drops empty or inverted spans and joins neighbouring spans of equal load.
 */
package es.zalvetro.model;

import es.zalvetro.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Resource Model (plain resource)
 */
public class ResourceToDraw {
    private int id;
    private String name;
    private boolean expand;

    private List<Task> tasks = new ArrayList<Task>();
    private List<ResourcePart> parts = new ArrayList<ResourcePart>();

    private boolean task;

    ResourceToDraw() {

    }

    public Date minDate() {
        return DateUtil.getFirstDate(tasks);
    }

    public Date maxDate() {
        return DateUtil.getLastDate(tasks);
    }

    /**
     * Collects the project tasks allocated to this resource, once per allocation. Allocations of
     * this resource whose task id no longer resolves are removed from the project. The removal
     * waits until after the loop so the allocation list is not changed while it is being iterated.
     */
    public void createTasks(Project prj) {

        tasks = new ArrayList<Task>();
        tasks.clear();

        List<Allocation> allocationsToDelete = new ArrayList<Allocation>();
        for (Allocation alloc : prj.getAllocations()) {
            if (alloc.getResource() == this.id) {
                Task task = prj.getTasks().getTaskById(alloc.getTask());
                if (task != null) {
                    tasks.add(task);
                } else {
                    allocationsToDelete.add(alloc);
                }

            }
        }
        if (allocationsToDelete.size() > 0)
            prj.getAllocations().removeAll(allocationsToDelete);
    }

    /**
     * Create parts to draw for Resource
     */
    public void createParts(Project prj) {

        parts = new ArrayList<ResourcePart>();
        parts.clear();
        // Task A on days 1 to 5 with load 50 and task B on days 3 to 8 with load 30 give the
        // markers start1(50), start3(30), end5(50) and end8(30). The parts are then days 1 to 2 at
        // 50, 3 to 5 at 80 and 6 to 8 at 30. With no tasks the array is empty and no parts are
        // made.
        DatePart[] dates = createOrderedArray(prj);
        // i is advanced inside the body; the end of one part is the start of the next
        for (int i=0; i<dates.length - 1; ) {

            ResourcePart part = new ResourcePart();
            Date aux = new Date();
            // The marker's own load is the starting value, which both branches below then adjust.
            part.setLoad(part.getLoad() + dates[i].load);


            if (dates[i].start) {
                // The load running before this start (after a start or an end) adds to it.
                if (i > 0){
                    part.setLoad(part.getLoad() + dates[i - 1].load);
                    dates[i].load = part.getLoad();
                }
                aux.setTime(dates[i].date);
                part.setStart(aux);
            } else {
                // At an end marker, the previous marker's running load minus the ending task's
                // load is what remains from the next day on. It is written back so the next part
                // can build on it; in the example, 80 - 50 leaves 30 from day 6.
                part.setLoad(dates[i-1].load - dates[i].load);
                dates[i].load = part.getLoad();
                aux.setTime(DateUtil.addDays(dates[i].date, 1));
                part.setStart(aux);
            }

            i++;
            aux = new Date();
            if (dates[i].start) {
                // A following start marker ends this part on the day before it.
                aux.setTime(DateUtil.addDays(dates[i].date, -1));
                // A next start falling on this part's start day is merged into this part, and the
                // following marker becomes its end (the day before it, if that is a start too).
                if (aux.before(part.getStart())){
                    part.setLoad(part.getLoad() + dates[i].load);
                    dates[i].load = part.getLoad();
                    i++;
                    aux.setTime(dates[i].start ? DateUtil.addDays(dates[i].date, -1) : dates[i].date);
                }
                part.setEnd(aux);
            } else {
                // An end marker is inclusive, so the part runs through that day.
                aux.setTime(dates[i].date);
                part.setEnd(aux);

            }

            parts.add(part);
        }

        // delete 0 or negative parts
        List<ResourcePart> partsToDelete = new ArrayList<ResourcePart>();
        // A gap between tasks yields a part with load 0; for A on days 1 to 2 and B on days 5 to
        // 6, that is days 3 to 4. An end followed by a start on the next day yields a part whose
        // end is before its start. Both kinds are dropped.
        for (ResourcePart part : parts) {
            if (part.getLoad() <= 0 || part.getEnd().before(part.getStart())){
                partsToDelete.add(part);
            }
        }
        parts.removeAll(partsToDelete);

        // join parts with same load and consecutive days
        partsToDelete = new ArrayList<ResourcePart>();
        boolean isFirst = true;
        ResourcePart prev = null;
        for (ResourcePart part : parts) {
            if (!isFirst) {
                // Two parts join when their loads match and the second starts exactly one day
                // after the first ends. A run of three or more folds into the first, because prev
                // stays on it after a join.
                if(part.getLoad() == prev.getLoad() && DateUtil.addDays(prev.getEnd().getTime(), 1) == part.getStart().getTime()){
                    partsToDelete.add(part);
                    // The previous part's end Date is modified in place.
                    prev.getEnd().setTime(part.getEnd().getTime());
                } else {
                    prev = part;
                }
            } else {
                isFirst = false;
                prev = part;
            }
        }
        parts.removeAll(partsToDelete);
    }

    /**
     * Each task's start goes before the first marker dated on or after it, and its end before the
     * first marker dated strictly after it, with later markers shifted right. This keeps the array
     * sorted, with two markers per task. On equal dates a new start lands before the existing
     * markers and a new end after them.
     */
    private DatePart[] createOrderedArray(Project prj) {

        int items = 0;
        boolean isSet;
        long start;
        long end;

        DatePart[] dates = new DatePart[tasks.size() * 2];

        for (Task t : tasks) {
            start = DateUtil.stringToDate(t.getStart()).getTime();
            end = DateUtil.stringToDate(t.getEnd()).getTime();

            if (items == 0) {
                dates[0] = new DatePart();
                dates[0].date = start;
                dates[0].start = true;
                dates[0].load = getLoad(t.getId(), this.id, prj);

                dates[1] = new DatePart();
                dates[1].date = end;
                dates[1].start = false;
                dates[1].load = getLoad(t.getId(), this.id, prj);

                items = 2;

            } else {

                isSet = false;
                for (int i = 0; i < items; i++) {
                    if (start <= dates[i].date) {

                        for (int j = items; j > i; j--) {
                            dates[j] = dates[j - 1];
                        }

                        dates[i] = new DatePart();
                        dates[i].date = start;
                        dates[i].start = true;
                        dates[i].load = getLoad(t.getId(), this.id, prj);

                        items++;
                        isSet = true;
                        break;
                    }
                }

                if (!isSet) {
                    dates[items] = new DatePart();
                    dates[items].date = start;
                    dates[items].start = true;
                    dates[items].load = getLoad(t.getId(), this.id, prj);
                    items++;
                }

                isSet = false;
                for (int i = 0; i < items; i++) {
                    if (end < dates[i].date) {

                        for (int j = items; j > i; j--) {
                            dates[j] = dates[j - 1];
                        }

                        dates[i] = new DatePart();
                        dates[i].date = end;
                        dates[i].start = false;
                        dates[i].load = getLoad(t.getId(), this.id, prj);

                        items++;
                        isSet = true;
                        break;
                    }
                }

                if (!isSet) {
                    dates[items] = new DatePart();
                    dates[items].date = end;
                    dates[items].start = false;
                    dates[items].load = getLoad(t.getId(), this.id, prj);
                    items++;
                }
            }

        }

        return dates;
    }


    /**
     * Sums the loads of all allocations that pair this task with this resource, so duplicate
     * allocations add up; the result is 0 when there are none.
     */
    private int getLoad(int task, int resource, Project prj) {

        int allocLoad = 0;
        for (Allocation alloc : prj.getAllocations()) {
            if (task == alloc.getTask() && resource == alloc.getResource()) {
                allocLoad += alloc.getLoad();
            }
        }

        return allocLoad;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setParts(List<ResourcePart> parts) {
        this.parts = parts;
    }

    public List<ResourcePart> getParts() {
        return parts;
    }

    public void setTask(boolean task) {
        this.task = task;
    }

    public boolean isTask() {
        return task;
    }
}
