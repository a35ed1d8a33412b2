/*
 * Checks that the company photos in the feed header stay in step with the photo editor and the
 * server's CompanyImage table. After sign-in the test waits for the header at feed position 0 to
 * show a loaded bitmap. It then opens the editor from a button in the header and feeds it a
 * freshly written file through a faked picker result. Last, it selects that photo and deletes it
 * through a confirmation dialog. Each change is checked both by the header adapter's item count
 * and by the table's row count from photos().
 */
package kr.co.lanleto.companity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import kr.co.lanleto.companity.PhotoEditorFragment;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** The company photos on the feed's header; one is added and deleted again. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Counts the CompanyImage rows and rethrows SQLException unchecked, so callers need no throws
     * clause.
     */
    private int photos() {
        try (Connection con = server.store().connect(); ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM CompanyImage")) {
            rs.next();
            return rs.getInt(1);
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uses the adapter's item count rather than the laid-out children, so rows out of view still
     * count; a list with no adapter yet counts 0, which lets waits poll before the adapter is set.
     */
    private static int shown(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void aPhotoIsAddedShownOnTheHeaderAndDeleted() throws Exception {
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        RecyclerView feed = main.findViewById(R.id.feedRecycler);
        // The first feed child must be the header view, matched by simple class name; before it is
        // bound, position 0 may be empty or another row.
        StartApp.await(() -> feed.getChildAt(0) != null && feed.getChildAt(0).getClass().getSimpleName().equals("PhotoHeaderView"));
        // In the header, child 0 is the photo list and child 2 is a group whose first child opens
        // the editor.
        ViewGroup header = (ViewGroup) feed.getChildAt(0);
        RecyclerView headerPhotos = (RecyclerView) header.getChildAt(0);
        // A BitmapDrawable in the first image means a photo has actually been loaded into it.
        StartApp.await(() -> headerPhotos.getChildCount() > 0 && ((ImageView) headerPhotos.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) headerPhotos.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // The server starts with two company photos.
        assertEquals(2, shown(headerPhotos));

        ((ViewGroup) header.getChildAt(2)).getChildAt(0).performClick();
        PhotoEditorFragment editor = Screens.onTop(main, PhotoEditorFragment.class);
        RecyclerView grid = editor.getView().findViewById(R.id.photoreg_recycler);
        StartApp.await(() -> shown(grid) == 2);

        // An 8 by 8 PNG is written to the cache directory so the editor has a real file to upload.
        File photo = new File(main.getCacheDir(), "office.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.getView().findViewById(R.id.image_picker).performClick();
        // The picker request is taken from the shadow and answered with RESULT_OK and a
        // "PhotoPath" extra holding an ArrayList of file paths.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("PhotoPath", picked));
        // The header reaching 3 items shows the upload also refreshed the feed header, not only
        // the editor.
        StartApp.await(() -> shown(headerPhotos) == 3);
        assertEquals(3, photos());
        assertEquals(3, shown(headerPhotos));

        // Settling lets the grid lay out its three items; findViewHolderForAdapterPosition gives
        // null for a position that is not laid out.
        Screens.settle();
        // Selects the item at adapter position 2, the third photo, before delete_image acts on the
        // selection.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        editor.getView().findViewById(R.id.delete_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmed delete, both the header and the table go back to 2.
        StartApp.await(() -> shown(headerPhotos) == 2);
        assertEquals(2, photos());
        assertEquals(2, shown(headerPhotos));
    }
}
