/*
 * Mutable holder of nine public int widths, one per grid column, with no logic of its own.
 */
package es.zalvetro.activities.tasks;

public class GridWidths {
	public int nameWidth;
	public int startWidth;
	public int endWidth;
	public int durationWidth;
	public int completeWidth;
	public int costWidth;
	public int idWidth;
	public int resourcesWidth;
	public int antecWidth;
}
