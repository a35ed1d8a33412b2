/*
 * Callback from a month grid to its pager when a selectable day is clicked.
 */
package calendar;

public interface DaySelectionListener {
    void onDaySelected(int monthOffset, int day, int weekOffset, long clickedDay);
}
