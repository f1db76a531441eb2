package es.zalvetro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved task subtree with the links between its tasks. In a template, task starts are day
 * offsets, and weight is the scale the durations were made for.
 */
public class Template
{
	private String name;
	private float weight;
	private List<Sucesor> connections;
	/**
	 * Root task of the subtree.
	 */
	private Task task;

	public Template()
	{
		connections = new ArrayList<Sucesor>();
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public float getWeight() {
		return weight;
	}
	public void setConnections(List<Sucesor> connections) {
		this.connections = connections;
	}
	public List<Sucesor> getConnections() {
		return connections;
	}
	public void setTask(Task task) {
		this.task = task;
	}
	public Task getTask() {
		return task;
	}
}
