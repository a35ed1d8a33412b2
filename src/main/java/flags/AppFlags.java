package flags;

/**
 * App-wide state shared by the screens for the running process.
 */
public class AppFlags {
    /** The lock screen has been passed in this process. */
    public static boolean isUnlocked;
    public static boolean loginFinished;
    /** The app was away longer than ActivityTracker allows: the resumed screen signs in again (cleared by an unlock). */
    public static boolean autoLoginPending;
    /** The server blocks the user's program settings (IsUserPgmSettingBlock). */
    public static boolean settingBlocked;
    /** The app runs as the Companity feed. */
    public static boolean COMPANITY_MODE;

    /** Number of department levels that have their own colour / text style (org_color_level_0..5). */
    public static int colorLevelCount = 6;
    public static int deptLevelCount = 6;

    /** The signed-in user's own photo picked in this session, shown before the server has it. */
    public static Object cachedProfile;
    public static String profilePath;
    public static String backgroundPath;
}
