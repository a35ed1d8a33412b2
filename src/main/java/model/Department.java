/*
 * A serializable department of the org chart. The constructor sets the code, name, parent,
 * position and begin date, while level and row are set afterwards. Equality and hashing use only
 * the code.
 */
package model;

import java.io.Serializable;

/**
 * One department of the org chart. Two departments are equal when their seqs are, so a
 * deserialized selection still matches the chart's own objects.
 */
public class Department implements Serializable {
    /**
     * The sole identity: renaming or reparenting through the setters leaves equals and hashCode
     * unchanged, so the object stays findable in a hash set.
     */
    private int code;
    private String name;
    private int parentSeq;
    private String position;
    private String begDate;
    /**
     * The constructor does not set level and row; they stay 0 until setLevel and setRow are
     * called.
     */
    private int level;
    private int row;

    public Department(int code, String name, int parentSeq, String position, String begDate) {
        this.code = code;
        this.name = name;
        this.parentSeq = parentSeq;
        this.position = position;
        this.begDate = begDate;
    }

    public int getCode() { return code; }
    public String getName() { return name; }
    public void setDeptName(String name) { this.name = name; }
    public int getParentSeq() { return parentSeq; }
    public void setParentSeq(int parentSeq) { this.parentSeq = parentSeq; }
    public void setPosition(String position) { this.position = position; }
    public String getBegDate() { return begDate; }
    public void setBegDate(String begDate) { this.begDate = begDate; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getRow() { return row; }
    public void setRow(int row) { this.row = row; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Department && ((Department) o).code == code;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal codes give equal hashes, so code 17 hashes to 17.
        return code;
    }
}
