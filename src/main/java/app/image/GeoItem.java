/*
 * Serializable bean holding a point's count, label, detail, rank, level and coordinates, each read
 * and written through a plain getter and setter with no validation, so unset fields keep Java's
 * defaults of zero or null.
 */
package app.image;

import java.io.Serializable;

public class GeoItem  implements Serializable  {

    private int count;
    private String label;
    private String detail;
    private int rank;
    private  int level;
    /**
     * Latitude and longitude are raw doubles with no range check, so a new object reads as 0.0,
     * 0.0 until both setters are called.
     */
    private double latitude;
    private double longitude;

    public String getDetail() {
        return detail;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLevel() {
        return level;
    }

    public int getRank() {
        return rank;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
