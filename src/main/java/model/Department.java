package model;

import java.io.Serializable;

/**
 * One department of the org chart: its seq, name, parent, level name and begin date, plus the
 * column (level) and row the chart places it at. Equal by seq, so preselected departments that
 * arrive deserialized match the chart's own.
 */
public class Department implements Serializable {

    private int seq;
    private String name;
    private int parentSeq;
    private String position;
    private String begDate;
    private int level;
    private int row;

    public Department(int seq, String name, int parentSeq, String position, String begDate) {
        this.seq = seq;
        this.name = name;
        this.parentSeq = parentSeq;
        this.position = position;
        this.begDate = begDate;
    }

    public int getSeq() {
        return seq;
    }

    public int getDeptSeq() {
        return seq;
    }

    public int getCode() {
        return seq;
    }

    public String getName() {
        return name;
    }

    public String getDeptName() {
        return name;
    }

    public void setDeptName(String name) {
        this.name = name;
    }

    public int getParentSeq() {
        return parentSeq;
    }

    public void setParentSeq(int parentSeq) {
        this.parentSeq = parentSeq;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getBegDate() {
        return begDate;
    }

    public void setBegDate(String begDate) {
        this.begDate = begDate;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Department && ((Department) o).seq == seq;
    }

    @Override
    public int hashCode() {
        return seq;
    }
}
