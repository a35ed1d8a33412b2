/*
 * Serializable group with a key, a name, a count and a list of string values, all read and written
 * through plain accessors.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TagGroup implements Serializable {
    private String              key;
    private String              name;
    /**
     * Stored on its own; nothing here keeps it equal to the size of values.
     */
    private int                 count;
    private ArrayList<String>
                                values;


    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Stores the caller's list itself, so later changes to it show here.
     */
    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

}
