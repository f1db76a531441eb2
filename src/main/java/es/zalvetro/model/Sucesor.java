/*
 * Holds one link between two tasks: the ids and names of the start and end tasks, a type, a
 * difference and a hardness string. Links copy through clone and pass through an Android Bundle
 * with toBundle and fromBundle under matching keys. They compare and hash on the start task, end
 * task and type only. Two links that differ just in names, difference or hardness are therefore
 * equal.
 */
package es.zalvetro.model;

import android.os.Bundle;

/**
 * Successor link between two tasks
 */
public class Sucesor implements Cloneable {
    
    private int startTask;
    private String startTaskName;
    private int  type;
	private int  difference;
	private String hardness;
	private int  endTask;
    private String  endTaskName;
    
    /**
     * Create a deep copy of a sucesor
     */
    @Override
    public Object clone(){
        // A null hardness stays null in the copy.
        Object clone = null;
        
        try {
            // super.clone already copies every field; the setters below then replace the strings
            // with fresh String copies.
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        
        ((Sucesor) clone).setStartTask(this.startTask);
        // A null name on this original is first replaced by "", so after cloning both the original
        // and the copy hold an empty string instead of null.
        if(this.startTaskName==null)
            this.startTaskName = "";
        ((Sucesor) clone).setStartTaskName(new String (this.startTaskName));
        ((Sucesor) clone).setType(this.type);
        ((Sucesor) clone).setDifference(this.difference);
        ((Sucesor) clone).setHardness(this.hardness == null ? null : new String (this.hardness));
        ((Sucesor) clone).setEndTask(this.endTask);
        if(this.endTaskName==null)
            this.endTaskName = "";
        ((Sucesor) clone).setEndTaskName(new String (this.endTaskName));
        
        return clone;
    }

    /**
     * The keys match those read in fromBundle; a key missing from a bundle reads back as 0 for
     * ints or null for strings.
     */
    public Bundle toBundle(){

        Bundle b = new Bundle();

        b.putInt("startTask", this.startTask);
        b.putString("startTaskName", this.startTaskName);
        b.putInt("type", this.type);
        b.putInt("difference", this.difference);
        b.putString("hardness", this.hardness);
        b.putInt("endTask", this.endTask);
        b.putString("endTaskName", this.endTaskName);

        return b;
    }

    public static Sucesor fromBundle(Bundle b){

        Sucesor s = new Sucesor();

        s.setStartTask(b.getInt("startTask"));
        s.setStartTaskName(b.getString("startTaskName"));
        s.setType(b.getInt("type"));
        s.setDifference(b.getInt("difference"));
        s.setHardness(b.getString("hardness"));
        s.setEndTask(b.getInt("endTask"));
        s.setEndTaskName(b.getString("endTaskName"));

        return s;
    }

    public void setStartTask(int id) {
        this.startTask = id;
    }
    public int getStartTask() {
        return startTask;
    }
    
    public void setStartTaskName(String name){
        this.startTaskName = name;
    }
    public String getStartTaskName(){
        return startTaskName;
    }

    
    
    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }
    public void setDifference(int difference) {
        this.difference = difference;
    }
    public int getDifference() {
        return difference;
    }
    public void setHardness(String hardness) {
        this.hardness = hardness;
    }
    public String getHardness() {
        return hardness;
    }
    
    
    public void setEndTask(int endTask) {
        this.endTask = endTask;
    }
    public int getEndTask() {
        return endTask;
    }
    
    public void setEndTaskName(String endTaskName){
        this.endTaskName = endTaskName;
    }
    public String getEndTaskName(){
        return endTaskName;
    }
    
    @Override
    public boolean equals (Object o) {
        
        Sucesor aux = (Sucesor) o;
        // Uses the same three fields as hashCode, so equal links always hash alike.
        return (this.startTask == aux.getStartTask() && this.endTask == aux.getEndTask() && this.type == aux.type);
    }
    
    @Override
    public int hashCode() {
        // For start 2, end 5 and type 1 this gives (2*31+5)*31+1 = 67*31+1 = 2078.
        return (this.startTask * 31 + this.endTask) * 31 + this.type;
    }
    
    @Override
    public String toString() {
        // Prints only the two task ids, for example "2 - 5".
        return "" + this.startTask  + " - " + this.endTask;
    }

}
