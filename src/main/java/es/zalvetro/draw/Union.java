/*
 * Holds a link between two tasks: the ids of its start and end tasks, two points for each end, and
 * a predecessor type. It is a plain holder whose setters and getters read or replace one field
 * each.
 */
package es.zalvetro.draw;

import android.content.Context;
import android.graphics.Point;

import es.zalvetro.model.PredecessorType;

public class Union {
	private int startTaskId;
	private Point startStart;
	private Point startEnd;
	private int endTaskId;
	private Point endStart;
	private Point endEnd;
	private PredecessorType type;
	
	
	/**
	 * Constructor de la clase Union
	 */
	public Union(int taskid, int endid, int type, Context ctx) {
		super();
		startTaskId = taskid;
		endTaskId = endid;
		// The type is built from the int code and context through setType, while all four points
		// stay null until their setters are called.
		setType(type, ctx);
	}

	public void setStartTaskId(int fromTaskId) {
		this.startTaskId = fromTaskId;
	}

	public int getStartTaskId() {
		return startTaskId;
	}

	public void setStartStart(Point fromStart) {
		this.startStart = fromStart;
	}

	public Point getStartStart() {
		return startStart;
	}

	public void setStartEnd(Point fromEnd) {
		this.startEnd = fromEnd;
	}

	public Point getStartEnd() {
		return startEnd;
	}

	public void setEndTaskId(int endTaskId) {
		this.endTaskId = endTaskId;
	}

	public int getEndTaskId() {
		return endTaskId;
	}

	public void setEndStart(Point endStart) {
		this.endStart = endStart;
	}

	public Point getEndStart() {
		return endStart;
	}

	public void setEndEnd(Point endEnd) {
		this.endEnd = endEnd;
	}

	public Point getEndEnd() {
		return endEnd;
	}

	public void setType(PredecessorType type) {
		this.type = type;
	}

	/**
	 * Each call builds a new PredecessorType, replacing any type set before, including one given
	 * directly to the other setType.
	 */
	public void setType(int type, Context ctx) {
		this.type = new PredecessorType(type, ctx);
	}

	public PredecessorType getType() {
		return type;
	}
}
