/*
 * A serializable spinner entry for one board. Only boardSeq and boardName are kept, and a null
 * boardSeq marks the temporary Search entry.
 */
package app.board;

import java.io.Serializable;

public class BoardOption implements Serializable {
    private String boardSeq;
    private String boardName;

    public BoardOption(String key, String boardSeq, String boardName, String sort) {
        this.boardSeq = boardSeq;
        this.boardName = boardName;
    }

    public String getBoardName() { return boardName; }

    public String getBoardSeq() {
        return boardSeq;
    }
}
