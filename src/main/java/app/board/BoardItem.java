/*
 * Holds one board post's display fields as a serializable value, so a whole list of them can be
 * written to a Bundle and read back.
 */
package app.board;

import java.io.Serializable;

public class BoardItem implements Serializable {
    private String categoryName;
    private String title;
    private String body;
    private String begDateTime;
    private String fileSeq;
    private String userName;

    /**
     * The argument order matches the column order in which the list fragment reads each row, yet
     * only six of the fifteen values are kept; the other nine are dropped here.
     */
    public BoardItem(String boardSeq, String boardName, String seq, String categoryName, String title, String body, String begDateTime, String userSeq, String fileSeq, String lastUserSeq, String lastDateTime, String isNotice, String userId, String userName, String deptSeq) {
        this.categoryName = categoryName;
        this.title = title;
        this.body = body;
        this.begDateTime = begDateTime;
        this.fileSeq = fileSeq;
        this.userName = userName;
    }

    public String getBegDateTime() {
        return begDateTime;
    }

    public String getBody() { return body; }

    public String getCategoryName() { return categoryName; }

    public String getFileSeq() { return fileSeq;}

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }
}
