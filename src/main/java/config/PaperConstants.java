package config;

import java.util.regex.Pattern;

/**
 * Keys, paper types and the signed-in session's values used by the feed and the paper screens.
 */
public class PaperConstants {
    /** The signed-in company and employee, as sent to the server; set when the feed starts. */
    public static String companySeq = "";
    public static String empSeq = "";
    /** The file service address (preference "FileServiceUrl"). */
    public static String fileServiceUrl = "";

    /** New papers pushed while the feed was away, and whether the feed is on screen. */
    public static int newPaperCount;
    public static boolean feedVisible;

    /** Extras of the "paper.broadcast" intent: the action (101..107) and the paper. */
    public static final String EXTRA_ACTION = "paperAction";
    public static final String EXTRA_PAPER = "paper";

    public static final Pattern HASHTAG_PATTERN = Pattern.compile("#[^\\s#]+");

    /** PaperType values. */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_VOTE = 2;
    public static final int TYPE_SCHEDULE = 3;
    /** Papers that open a program by keyword instead of a detail screen. */
    public static int menuPageIndex = 4;

    /** VoteItemType values, and the argument of the voter list that carries one. */
    public static final int ITEM_TYPE_TEXT = 1;
    public static final int ITEM_TYPE_DATE = 2;
    public static final String KEY_VOTE_TYPE = "voteType";

    /** Key of the static map images; empty sends none. */
    public static String STATIC_MAP_KEY = "";
}
