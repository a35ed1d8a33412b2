/*
 * A serializable employee of the org list. The constructor fills the identity, department and
 * contact fields. The photo key, bookmark, state and own-entry flag are changed afterwards through
 * setters.
 */
package model;

import java.io.Serializable;

/** One employee of the org list, passed between the org screens as an Intent extra. */
public class EmpDto implements Serializable {
    private int state;
    private int empSeq;
    private String name;
    private int deptSeq;
    private String deptName;
    private String cellPhone;
    private String extension;
    private String email;
    private String workPost;
    private String profileText;
    /** The stored last-queried time of the photo; it keys the photo's image cache. */
    private String photoPath;
    /**
     * Stays 0 until setBookmark is called.
     */
    private int bookmark;
    /**
     * False until markAsMine is called; no method here sets it back to false.
     */
    private boolean mine;

    public EmpDto(int state, int empSeq, String name, int deptSeq, String deptName, String cellPhone,
                  String extension, String email, String workPost, String profileText) {
        this.state = state;
        this.empSeq = empSeq;
        this.name = name;
        this.deptSeq = deptSeq;
        this.deptName = deptName;
        this.cellPhone = cellPhone;
        this.extension = extension;
        this.email = email;
        this.workPost = workPost;
        this.profileText = profileText;
    }

    public int getEmpSeq() { return empSeq; }
    public String getName() { return name; }
    public int getDeptSeq() { return deptSeq; }
    public String getDeptName() { return deptName; }
    public String getCellPhone() { return cellPhone; }
    public String getExtension() { return extension; }
    public String getEmail() { return email; }
    public String getWorkPost() { return workPost; }
    public String getProfileText() { return profileText; }
    public void setProfileText(String profileText) { this.profileText = profileText; }
    public String getPhotoPath() { return photoPath; }
    /**
     * Writes the time into photoPath, so getPhotoPath returns that time string, and null until
     * this has been called.
     */
    public void setLastQueried(String lastQueried) { this.photoPath = lastQueried; }
    public int getBookmark() { return bookmark; }
    public void setBookmark(int bookmark) { this.bookmark = bookmark; }
    public void setState(int state) { this.state = state; }
    public void markAsMine() { this.mine = true; }
}
