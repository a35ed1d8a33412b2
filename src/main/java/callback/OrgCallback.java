package callback;

/** The activity that hosts the org list (org.list.OrgListFragment). */
public interface OrgCallback {
    /** The org list has loaded (also after a failed load), and the progress spinner is gone. */
    void onDataLoaded();
}
