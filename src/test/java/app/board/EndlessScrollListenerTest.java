/*
 * Checks when EndlessScrollListener asks for another page. A real RecyclerView with 100px rows is
 * laid out 300px tall and scrolled once by 10px, and loadMore adds to loads. Three lists cover
 * three cases: a last row beyond the screen, a page already loading, and a shown last row with
 * nothing loading.
 */
package app.board;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {
    /**
     * The counter is shared across every scrolledList call in a test, so each assertion reads the
     * running total.
     */
    private int loads;

    /** A 300px list of 100px rows; the listener's loading flag is given. */
    private EndlessScrollListener scrolledList(int rows, boolean loading) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager manager = new LinearLayoutManager(list.getContext());
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() { return rows; }
        });
        // After measure and layout, the manager places the rows. With 3 rows all fit in 300px and
        // the last is visible; with 10, only rows 0 to 2 are.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 300);
        EndlessScrollListener listener = new EndlessScrollListener(manager) {
            @Override public boolean isLastPage() { return false; }
            @Override public boolean isLoading() { return loading; }
            @Override protected void loadMore() { loads++; }
        };
        // onScrolled is called directly with dy 10, so the listener judges from the manager's
        // laid-out positions without a real scroll.
        listener.onScrolled(list, 0, 10);
        return listener;
    }

    @Test
    public void loadsTheNextPageOnlyWhenTheLastRowIsShownAndNothingIsLoading() {
        scrolledList(10, false);
        assertEquals("rows beyond the screen", 0, loads);
        // All three rows fit, but isLoading is true, so no further load is asked for.
        scrolledList(3, true);
        assertEquals("a page already loading", 0, loads);
        scrolledList(3, false);
        assertEquals(1, loads);
    }
}
