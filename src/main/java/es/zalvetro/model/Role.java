package es.zalvetro.model;

import android.os.Bundle;

/**
 * A resource role defined by the user, kept in the project's roles list.
 */
public class Role {

    private int id;
    private String name;

    /**
     * Keys must match those read in fromBundle.
     */
    public Bundle toBundle() {

        Bundle b = new Bundle();

        b.putInt("id", this.id);
        b.putString("name", this.name);

        return b;
    }

    public static Role fromBundle(Bundle b) {

        Role role = new Role();

        role.setId(b.getInt("id"));
        role.setName(b.getString("name"));

        return role;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
