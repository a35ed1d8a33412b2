/*
 * Serializable place record holding a title and subtitle, a note, contact details, address parts,
 * coordinates, time values, a score and rank, and two flags. Its getters and setters store and
 * return values without checking them.
 */
package app.model;

import java.io.Serializable;

public class PlaceItem implements Serializable {
    private String                  subtitle;
    /**
     * The time values are plain longs that default to 0; no unit or ordering between start and end
     * is enforced here.
     */
    private long                    endTime;
    private String                  note;
    private long                    updatedTime;
    /**
     * Boxed, so it stays null until setScore is called; that setter takes a primitive int, so the
     * field can't be reset to null afterward.
     */
    private Integer                 score;
    private long                    createdTime;
    /**
     * Like score, boxed and null until setRank is first called.
     */
    private Integer                 rank;
    /**
     * Both coordinates default to 0.0 when never set, which can't be told apart from a real zero.
     */
    private double                  latitude;
    private String                  phone;
    private double                  longitude;
    private String                  url;
    private String                  region;
    private String                  country;
    private String                  city;
    private String                  zipCode;
    private boolean                 enabled;
    private long                    startTime;
    /**
     * checked and enabled are independent flags, both false until set.
     */
    private boolean                 checked;
    private String                  title;

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getNote() {
        return note;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Returns null if setScore was never called; assigning the result to an int in that case
     * throws NullPointerException.
     */
    public Integer getScore() {
        return score;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Returns null if setRank was never called; unboxing it then throws NullPointerException.
     */
    public Integer getRank() {
        return rank;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getPhone() {
        return phone;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getUrl() {
        return url;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
