/*
 * A dependency type identified by an id, whose localized description is picked once, in the
 * constructor, for ids 1 to 4. Any other id leaves the description null, so toString returns null.
 * equals and hashCode use only the id.
 */
package es.zalvetro.model;

import android.content.Context;

import es.solbetor.R;

public class PredecessorType 
{
	private int id;
	private String description;
	
	/**
	 * Crea un tipo de dependencia en base a su id
	 * @param id El id del tipo de la dependencia
	 */
	public PredecessorType(int id, Context context)
	{
		this.id = id;
		setDescription(context);
	}
	
	private void setDescription(Context context)
	{
		switch(this.id)
		{
			case 1: setDescription(context.getString(R.string.txt_pred_ss)); break;
			case 2: setDescription(context.getString(R.string.txt_pred_es)); break;
			case 3: setDescription(context.getString(R.string.txt_pred_ee)); break;
			case 4: setDescription(context.getString(R.string.txt_pred_se)); break;
		}
	}
	
	/**
	 * The description is not refreshed here; it keeps the text chosen for the id given to the
	 * constructor.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	
	public boolean equals(Object other)
	{
		return ((PredecessorType) other).id == this.id;
	}
	
	public int hashCode()
	{
		// For example, id 1 gives (1 + 527) * 31 = 16368.
		return (this.id + 527) * 31;
	}
	
	public String toString()
	{
		return this.getDescription();
	}
}
