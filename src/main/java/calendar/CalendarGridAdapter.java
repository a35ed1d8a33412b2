/*
 * Builds and binds one month's grid of day cells for a 7-column RecyclerView and turns clicks into
 * DaySelectionListener callbacks. setDate must run before the adapter is used: it stores the
 * context, year and listener, reads today's date, and printMonth fills days with grey cells from
 * the previous month, the month's own days, then grey cells from the next month. The selected day,
 * month and year are static, so all instances share one selection, which onBindViewHolder compares
 * with each cell to mark it selected. A click is refused for past days in deadline mode or for
 * listed unselectable dates; otherwise the selection is stored and the listener is told whether
 * the day belongs to the previous, shown or next month.
 */
package calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.model3.IntTriple;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import kr.co.lanleto.everwork.R;

public class CalendarGridAdapter extends RecyclerView.Adapter<CalendarGridAdapter.DayViewHolder> {

    /**
     * Static, so shared by every grid on every page; month is 0-based. Day 0 matches no cell, so
     * nothing shows as selected until one is set.
     */
    private static int selectedDay;
    private static int selectedMonth;
    private static int selectedYear;

    private final String[] months = { "January", "February", "March", "April", "May",
                                      "June", "July", "August", "September",
                                      "October", "November", "December" };

    /**
     * Index into days of the selected cell, or -1; set on click, when a cell matching the shared
     * selection is bound, and by the fragment when it marks this page.
     */
    private int selectedPosition = -1;

    private int today;
    private int currentMonth;

    private Context context;

    Calendar calendar = Calendar.getInstance();

    private List<DayItem> days;
    private ArrayList<IntTriple> unselectableDates;

    DaySelectionListener listener;

    int displayedMonth;
    /**
     * firstDayOffset counts the leading grey cells and is read by the fragment to turn a day
     * number into a cell index.
     */
    int firstDayOffset;
    int year;

    boolean deadline;

    public CalendarGridAdapter() {

    }

    private String getMonthName(int i) {
        return months[i];
    }

    /**
     * Uses the field year that setDate stores, with i as a 0-based month.
     */
    private int getDaysInMonth(int i) {

        calendar.set(year, i, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // Print Month
    private void printMonth(int mm, int yy) {

        Log.d("GridCellAdapter", "==> printMonth: mm: " + mm + " yy: " + yy);

        firstDayOffset = 0;

        int daysInPrevMonth = 0;
        int prevMonth = 0;
        int prevYear = 0;
        int nextMonth = 0;
        int nextYear = 0;

        displayedMonth = mm - 1;
        String currentMonthName = getMonthName(displayedMonth);
        int daysInMonth = getDaysInMonth(displayedMonth);

        Log.d("GridCellAdapter", "Current Month:  " + currentMonthName + " having " + daysInMonth + " days.");

        // Number of cells before the first day of the month (0 when it is a Sunday).
        Calendar cal = new GregorianCalendar(yy, displayedMonth, 1);

        // Finds the neighbouring months for filler cells: December's next month is January of yy +
        // 1, January's previous month is December of yy - 1.
        if (displayedMonth == 11) {
            prevMonth = displayedMonth - 1;
            daysInPrevMonth = getDaysInMonth(prevMonth);
            nextMonth = 0;
            prevYear = yy;
            nextYear = yy + 1;
        } else if (displayedMonth == 0) {
            prevMonth = 11;
            prevYear = yy - 1;
            nextYear = yy;
            daysInPrevMonth = getDaysInMonth(prevMonth);
            nextMonth = 1;
        } else {
            prevMonth = displayedMonth - 1;
            nextMonth = displayedMonth + 1;
            nextYear = yy;
            prevYear = yy;
            daysInPrevMonth = getDaysInMonth(prevMonth);
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7, so a month starting on a Wednesday (4) gets 3
        // leading cells; with 30 days in the previous month they show 28, 29 and 30.
        firstDayOffset = cal.get(Calendar.DAY_OF_WEEK) - 1;

        // Print early fillers
        for(int i = 0; i < firstDayOffset; i++)
            days.add(new DayItem((daysInPrevMonth - firstDayOffset + 1) + i, prevMonth, prevYear, "GREY"));

        // Print Days
        for (int i = 1; i <= daysInMonth; i++) {

            // Today's style needs day, 0-based month and the current year to match; currentMonth
            // is 0-based like displayedMonth.
            if (i == getToday() && getCurrentMonth() == displayedMonth && yy == Calendar.getInstance().get(Calendar.YEAR))
                days.add(new DayItem(i, displayedMonth, yy, "BLUE"));
            else
                days.add(new DayItem(i, displayedMonth, yy, "BLACK"));
        }

        // Print Trailing Fillers, the bound is re-evaluated after each added cell
        for (int i = 0; i < days.size() % 7; i++)
            days.add(new DayItem(i + 1, nextMonth, nextYear, "GREY"));

        // Needed for a recycled grid whose list setDate has just replaced.
        notifyDataSetChanged();
    }

    private void setToday(int today) {
        this.today = today;
    }

    /**
     * These static setters write the selection that every grid compares against when binding.
     */
    public static void setSelectedDay(int selectedDay) {
        CalendarGridAdapter.selectedDay = selectedDay;
    }

    public static void setSelectedMonth(int selectedMonth) {
        CalendarGridAdapter.selectedMonth = selectedMonth;
    }

    public static void setSelectedYear(int selectedYear) {
        CalendarGridAdapter.selectedYear = selectedYear;
    }

    public int getToday() {
        return today;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getFirstDayOffset() {
        return firstDayOffset;
    }

    /**
     * One cell: month is 0-based, year differs from the grid's for filler cells across a year
     * boundary, and printMonth gives style GREY, BLACK or BLUE.
     */
    public class DayItem {

        int day;
        int month;
        int year;
        String style;

        public DayItem(int day, int month, int year, String style) {

            this.year = year;
            this.month = month;
            this.day = day;
            this.style = style;
        }

        public String getStyle() {
            return style;
        }

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {

        TextView dayText;

        public DayViewHolder(View itemView) {
            super(itemView);

            dayText = (TextView)itemView;
            dayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder no longer bound to the list reports NO_POSITION, and the click is
                    // dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    onDayClicked(v, getAdapterPosition());
                }
            });
        }

        /**
         * A refused click shows a Toast and returns before any field, highlight or callback
         * changes.
         */
        private void onDayClicked(View v, int position) {

            // The shared selection is written after the checks below.
            int selectedDay = days.get(position).getDay();
            int selectedMonth = days.get(position).getMonth();
            int selectedYear = days.get(position).getYear();

            Calendar calendar = Calendar.getInstance();
            if(deadline){
                // Days before today cannot be picked.
                Calendar todayDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                // Both sides are at midnight, so today itself stays selectable and only earlier
                // days are refused.
                if(new GregorianCalendar(selectedYear, selectedMonth, selectedDay).before(todayDate)) {
                    Toast.makeText(context, R.string.time_histroy, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if(unselectableDates != null) {

                IntTriple targetDate = new IntTriple(selectedYear, selectedMonth, selectedDay);

                // The match relies on IntTriple's equals, so entries must be (year, 0-based month,
                // day).
                if (unselectableDates.indexOf(targetDate) != -1) {

                    Toast.makeText(v.getContext(), R.string.date_already_selected, Toast.LENGTH_SHORT).show();

                    return;
                }
            }

            CalendarGridAdapter.selectedDay = selectedDay;
            CalendarGridAdapter.selectedMonth = selectedMonth;
            CalendarGridAdapter.selectedYear = selectedYear;

            int oldPosition = selectedPosition;
            selectedPosition = position;

            // Rebinding the old and new cells moves the selected state; -1 means no previous cell
            // to refresh.
            if(oldPosition != -1)
                CalendarGridAdapter.this.notifyItemChanged(oldPosition);

            CalendarGridAdapter.this.notifyItemChanged(position);

            v.setSelected(true);

            int weekOffset = 0;
            // Only hour, minute and second are zeroed; the fragment drops the leftover
            // milliseconds by rounding down to whole seconds.
            calendar.set(selectedYear, selectedMonth, selectedDay, 0, 0, 0);

            // Filler cells are recognised by their month and year: earlier than the shown month
            // gives monthOffset -1, later gives 1.
            if(selectedYear < year || (selectedYear == year && selectedMonth < displayedMonth)) {

                listener.onDaySelected(-1, selectedDay, 0, calendar.getTimeInMillis());
            } else if(selectedYear > year || selectedMonth > displayedMonth) {

                listener.onDaySelected(1, selectedDay, 0, calendar.getTimeInMillis());
            } else {

                // For an own-month cell in the first row weekOffset is position - 7 (cell 2 gives
                // -5); in the last row it is 7 - count + position (cell 33 of 35 gives 5);
                // otherwise it stays 0.
                if(position < 7)
                    weekOffset = position - 7;
                else {
                    if((getItemCount() - position) < 7)
                        weekOffset = 7 - getItemCount() + position;
                }

                listener.onDaySelected(0, selectedDay, weekOffset, calendar.getTimeInMillis());
            }
        }
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {

        int day = days.get(position).getDay();
        int month = days.get(position).getMonth();
        int year = days.get(position).getYear();
        String style = days.get(position).getStyle();

        holder.dayText.setText(String.valueOf(day));
        holder.dayText.setTag(position); // for tracking gridview item position.

        if(style.equals("GREY"))
            holder.dayText.setTextColor(Color.LTGRAY);

        if (style.equals("BLACK")) {

            // Column 0 is Sunday, since firstDayOffset counts from Sunday, so own-month Sundays
            // are red.
            if(position % 7 == 0) {

                holder.dayText.setTextColor(Color.RED);
            }
            else
                holder.dayText.setTextColor(Color.BLACK);
        }
        if(style.equals("BLUE"))
            holder.dayText.setTextColor(Color.MAGENTA);

        // A match also records selectedPosition, so the fragment can later find and clear this
        // cell's highlight.
        if (selectedMonth == month && selectedYear == year && selectedDay == day) {

            holder.itemView.setSelected(true);
            selectedPosition = position;
        } else
            holder.itemView.setSelected(false);
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // context comes from setDate, which must have run before the first layout.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cell = inflater.inflate(R.layout.calendar_day_gridcell, parent, false);

        DayViewHolder holder = new DayViewHolder(cell);

        return holder;
    }

    public void setDeadline(boolean deadline) {
        this.deadline = deadline;
    }

    public void setCurrentMonth(int currentMonth) {
        this.currentMonth = currentMonth;
    }

    /**
     * mm is 1-based; a fresh days list discards the old month's cells of a recycled adapter.
     */
    public void setDate(Context context, int mm, int yy, DaySelectionListener listener) {

        this.context = context;
        this.days = new ArrayList<DayItem>();
        this.year = yy;
        this.listener = listener;

        Log.d("GridCellAdapter", "==> Passed in Date FOR Month: " + mm + " Year: " + yy);

        Calendar c = Calendar.getInstance();
        // Get current date
        setToday(c.get(Calendar.DAY_OF_MONTH));
        setCurrentMonth(c.get(Calendar.MONTH));

        printMonth(mm, yy);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {

        // days is created by setDate, which must run before the RecyclerView asks for the count.
        return days.size();
    }

    public void setUnselectableDates(ArrayList<IntTriple> unselectableDates) {

        this.unselectableDates = unselectableDates;
    }
}
