/*
 * Shows a month calendar as a ViewPager of 1000 pages, each a 7-column RecyclerView grid for one
 * month, where page 500 is the starting month kept in displayedMonth and displayedYear.
 * onCreateView reads the fragment arguments (an initial time in milliseconds, a deadline flag and
 * a list of unselectable dates), sets the month label and arrow buttons, and hands the dates to
 * the inner pager adapter. Each page's CalendarGridAdapter reports clicks to that pager adapter
 * through DaySelectionListener. The pager adapter forwards the clicked time to the parent's
 * LongCallback, highlights the matching cell on a neighbouring page when needed, and then notifies
 * the optional DateSelectionListener.
 */
package calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kr.co.lanleto.everwork.R;

import app.model3.IntTriple;
import app.model3.LongCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

public class CalendarFragment extends Fragment implements View.OnClickListener {

    private Button nextButton;
    private Button prevButton;
    private TextView currentMonthLabel;

    private ViewPager viewPager;

    /**
     * Starting month (0-based, as Calendar.MONTH) and year, written only in onCreateView; every
     * page and the label derive their month by adding position - 500 months to these.
     */
    private int displayedMonth;
    private int displayedYear;

    private DateSelectionListener dateSelectionListener;

    private DateFormat dateFormat;

    /**
     * Page views removed by destroyItem; instantiateItem pops from here first, so a new
     * RecyclerView and CalendarGridAdapter are built only when the stack is empty.
     */
    private Stack<View> recycledViews;

    /**
     * Set in onAttach from the parent fragment; receives the time of each accepted day click,
     * rounded down to whole seconds.
     */
    LongCallback listener;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Attaching fails with ClassCastException unless the value from getParentFragment() implements
        // LongCallback, because date clicks are reported through listener.onTick.
        try {
            listener = (LongCallback) getParentFragment();
        } catch(ClassCastException e) {

            throw new ClassCastException("try again");
        }
    }

    /**
     * Repeats the cast so the listener is set whichever attach callback the host invokes.
     */
    @Override
    public void onAttach(Context activity) {

        super.onAttach(activity);

        try {
            listener = (LongCallback) getParentFragment();
        } catch(ClassCastException e) {

            throw new ClassCastException("try again");
        }
    }

    /**
     * Copied into every page's grid adapter, where it rejects clicks on days before today.
     */
    private boolean deadline;

    public CalendarFragment() {
        dateFormat = new DateFormat();
        recycledViews = new Stack<View>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.simple_calendar_view, container, false);

        // The bundle is read without a null check, so the fragment has to be created with
        // arguments.
        Bundle bundle = this.getArguments();

        boolean moveToTheStartDate = false;
        // A missing key yields 0, which keeps the current month and preselects nothing; any other
        // value is taken as epoch milliseconds and both opens that month and preselects that day.
        Long defalultValue = bundle.getLong("defalultValue");
        deadline = bundle.getBoolean("isCalendarDeadline", false);

        Date temp = new Date(defalultValue);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.DATE, 1);

        // setTime replaces the whole date, including the day 1 set above, so the real day survives
        // for the preselection further down.
        if(defalultValue != 0) {
            calendar.setTime(temp);
            moveToTheStartDate=true;
        }

        displayedMonth = calendar.get(Calendar.MONTH);
        displayedYear = calendar.get(Calendar.YEAR);

        prevButton = (Button) view.findViewById(R.id.prevMonth);
        prevButton.setOnClickListener(this);

        currentMonthLabel = (TextView) view.findViewById(R.id.currentMonth);
        currentMonthLabel.setText(dateFormat.format("MMMM yyyy", calendar.getTime()));

        nextButton = (Button) view.findViewById(R.id.nextMonth);
        nextButton.setOnClickListener(this);

        // setCompoundDrawables uses the drawables' own bounds, so the arrows are sized from
        // dimension resources with setBounds first.
        int intrinsicWidth = (int) getResources().getDimension
                (R.dimen.calendar_next_month_width);
        int intrinsicHeight = (int) getResources().getDimension
                (R.dimen.calendar_next_month_height);

        Drawable pre = ContextCompat.getDrawable(requireActivity(), R.drawable.icon_arrow_left_gray);
        Drawable next = ContextCompat.getDrawable(requireActivity(), R.drawable.icon_arrow_right_gray);

        pre.setBounds(0, 0, intrinsicWidth,
                intrinsicHeight);
        next.setBounds(0, 0, intrinsicWidth,
                intrinsicHeight);

        prevButton.setCompoundDrawables(pre, null, null, null);
        nextButton.setCompoundDrawables(null, null, next, null);


        viewPager = (ViewPager) view.findViewById(R.id.calendar_viewpager);
        final CalendarPagerAdapter pagerAdapter = new CalendarPagerAdapter(requireActivity());
        viewPager.setAdapter(pagerAdapter);
        // Starting mid-range leaves 500 months of paging back and 499 forward; position p shows
        // the starting month plus (p - 500) months.
        viewPager.setCurrentItem(500);

        // A missing key gives null, and pages then never receive an unselectable list.
        ArrayList<IntTriple> unselectabledates = (ArrayList<IntTriple>) bundle.getSerializable ("unselectabledates");

        pagerAdapter.setUnselectableDates(unselectabledates);

        // The triple is (year, 0-based month, day), the same form DayItem and the grid's static
        // selection use; e.g. the 15th of month index 2 becomes (year, 2, 15).
        if (moveToTheStartDate) {
            IntTriple it = new IntTriple(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            pagerAdapter.setSelectedDate(it);
        }


        // The label is recomputed from the fixed starting month rather than stepped from the old
        // label, so a jump of several pages still shows the right month.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private Calendar calendar = Calendar.getInstance(Locale.getDefault());

            @Override
            public void onPageScrollStateChanged(int position) {
                // empty
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // empty
            }

            @Override
            public void onPageSelected(int position) {

                // Example: starting month index 10 and position 503 gives index 10 + 3, which
                // Calendar.add rolls into month index 1 of the next year.
                calendar.set(displayedYear, displayedMonth, 1);
                calendar.add(Calendar.MONTH, position - 500);

                currentMonthLabel.setText(dateFormat.format("MMMM yyyy", calendar.getTime()));
            }
        });

        // Replace the pager's scroller so page changes use a fixed scroll duration.
        Interpolator interpolator = new LinearInterpolator();

        // Reflection is used because ViewPager offers no setter for its scroller; it needs a field
        // with exactly this name in the ViewPager class at runtime.
        try {
            Field scroller = null;
            scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            MonthScroller customScroller = new MonthScroller(requireActivity(), interpolator);

            scroller.set(viewPager, customScroller);
        } catch (NoSuchFieldException|IllegalArgumentException|IllegalAccessException e) {

            // Keep the default scroller.
        }


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Buttons are matched by reference; the animated page change then updates the label through
     * the page listener.
     */
    @Override
    public void onClick(View view) {

        if(view == prevButton)
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);


        if(view == nextButton)
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);

    }

    /**
     * Creates or reuses one month grid per page, tags it with its position so neighbours can be
     * found with findViewWithTag, and, as every grid's DaySelectionListener, mirrors a click onto
     * the adjacent page.
     */
    class CalendarPagerAdapter extends PagerAdapter implements DaySelectionListener {

        private Context context;

        CalendarPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * monthOffset -1 or 1 means a grey cell of the previous or next month was clicked, so the
         * pager animates there and marks that day. With 0, weekOffset tells whether the clicked
         * cell also sits in the first row (negative) or last row (positive), whose counterpart on
         * the previous or next page is marked.
         */
        @Override
        public void onDaySelected(final int monthOffset, int day, int weekOffset, long dayClicked) {

            Calendar c = Calendar.getInstance();
            // Drops the sub-second part, e.g. 1700000000123 becomes 1700000000000, before the time
            // goes to the parent.
            dayClicked = dayClicked - dayClicked % 1000;
            c.setTimeInMillis(dayClicked);

            final int currentPage = viewPager.getCurrentItem();

            listener.onTick(dayClicked);

            // Neighbours are found by the position tag set in instantiateItem; ViewPager's default
            // offscreen limit of one keeps them attached beside the current page.
            final RecyclerView nextPage = (RecyclerView) viewPager.findViewWithTag(currentPage + 1);
            final CalendarGridAdapter next = (CalendarGridAdapter) nextPage.getAdapter();

            final RecyclerView previousPage = (RecyclerView) viewPager.findViewWithTag(currentPage - 1);
            final CalendarGridAdapter previous = (CalendarGridAdapter) previousPage.getAdapter();


            // Restores the selector background on each neighbour's old highlight before a new cell
            // is painted blue.
            if (next.getSelectedPosition() != -1) {
                View clickedItem = nextPage.getChildAt(next.getSelectedPosition());
                clickedItem.setBackgroundResource(R.drawable.calendar_button_selector);
            }

            if (previous.getSelectedPosition() != -1) {
                View clickedItem = previousPage.getChildAt(previous.getSelectedPosition());
                clickedItem.setBackgroundResource(R.drawable.calendar_button_selector);
            }

            if (monthOffset == -1) { // scroll to previous months last week.

                viewPager.setCurrentItem(currentPage - 1, true);
                // Maps a day number to its cell index past the leading grey cells, e.g. day 3 with
                // firstDayOffset 4 is cell 6.
                int date = day + previous.getFirstDayOffset() - 1;
                previous.setSelectedPosition(date);
                View v = previousPage.getChildAt(date);
                v.setBackgroundColor(Color.BLUE);
            }
            else if (monthOffset == 1) { // scroll to next months first week

                viewPager.setCurrentItem(currentPage + 1, true);
                int date = day + next.getFirstDayOffset() - 1;
                next.setSelectedPosition(date);
                View v = nextPage.getChildAt(date);
                v.setBackgroundColor(Color.BLUE);
            }
            else { // no need to scroll else just select date.

                if(weekOffset < 0) {

                    // Example: with 35 cells on the previous page and weekOffset -3, cell 32 is
                    // chosen, which is in the same column of its last row as cell 4 here.
                    previous.setSelectedPosition(previous.getItemCount() + weekOffset);
                    View v = previousPage.getChildAt(previous.getSelectedPosition());
                    v.setBackgroundColor(Color.BLUE);
                }

                else if(weekOffset > 0) {

                    // weekOffset here is already the cell index in the next page's first row, e.g.
                    // 2 for the third column.
                    next.setSelectedPosition(weekOffset);
                    View v = nextPage.getChildAt(weekOffset);
                    v.setBackgroundColor(Color.BLUE);
                }
            }

            // Runs after the parent has the new time and the highlights are updated.
            if (dateSelectionListener != null)
                dateSelectionListener.onSelectionChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;

            container.removeView(view);

            // The view keeps its adapter, so reuse only needs setDate to refill it.
            recycledViews.push(view);
        }

        @Override
        public int getCount() {
            // Positions 0 to 999 cover 500 months before the starting month to 499 after it.
            return 1000;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView calendarView;
            CalendarGridAdapter gridAdapter;

            if(recycledViews.isEmpty()) {
                calendarView = new RecyclerView(context);
                calendarView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                calendarView.setLayoutManager(new GridLayoutManager(context, 7, GridLayoutManager.VERTICAL, false));
                calendarView.setDescendantFocusability(RecyclerView.FOCUS_AFTER_DESCENDANTS);

                gridAdapter = new CalendarGridAdapter();
                calendarView.setAdapter(gridAdapter);
            }
            else {
                calendarView = (RecyclerView) recycledViews.pop();
                gridAdapter = (CalendarGridAdapter) calendarView.getAdapter();
            }

            // Same month arithmetic as the page listener, from a fresh Calendar so pages don't
            // share state.
            Calendar calendar = Calendar.getInstance();
            calendar.set(displayedYear, displayedMonth, 1);
            calendar.add(Calendar.MONTH, position - 500);

            if(selectedDate != null) {

                // Writes the static selection that all grid adapters share, so the preset day
                // shows as selected on whichever page holds it.
                gridAdapter.setSelectedDay(selectedDate.getThird());
                gridAdapter.setSelectedMonth(selectedDate.getSecond());
                gridAdapter.setSelectedYear(selectedDate.getFirst());
                // The preset date is applied once; later pages keep the shared selection.
                selectedDate = null;
            }

            if(unselectableDates != null) {

                gridAdapter.setUnselectableDates(unselectableDates);
            }

            gridAdapter.setDeadline(deadline);
            // setDate expects a 1-based month, hence the + 1; it replaces the day list and
            // refreshes the grid.
            gridAdapter.setDate(requireActivity(), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.YEAR), this);
            container.addView(calendarView);
            // Set on every call, so a recycled view takes the tag of its new position.
            calendarView.setTag(position);

            return calendarView;
        }

        /**
         * (year, 0-based month, day) held until the next instantiateItem copies it into
         * CalendarGridAdapter's static selection.
         */
        private IntTriple selectedDate;
        private ArrayList<IntTriple> unselectableDates;

        public void setSelectedDate(IntTriple selectedDate) {

            this.selectedDate = selectedDate;
        }

        public void setUnselectableDates(ArrayList<IntTriple> unselectableDates) {

            this.unselectableDates = unselectableDates;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, because instantiateItem returns the RecyclerView itself.
            return view == object;
        }

    }

    /**
     * Optional; when null, clicks are still forwarded to the parent but nothing else is notified.
     */
    public void setDateSelectionListener(DateSelectionListener dateSelectionListener) {
        this.dateSelectionListener = dateSelectionListener;
    }

    /**
     * Signals only that the selection changed; the date itself reaches the parent through
     * LongCallback.
     */
    public interface DateSelectionListener {
        void onSelectionChanged();
    }
}
