/*
 * Drives the employee card opened from the org list. The first test expands Development, opens
 * Choi Yuna's card, and checks the info rows, the extension button's dial intent and the photo's
 * dialog. It also expects bookmarking to return RESULT_OK and keep her in the reopened list. The
 * second test opens one's own card, grants camera and storage, writes a JPEG into the file the
 * camera intent points to, and lets uCrop crop it. It then waits until the file service serves
 * exactly those bytes, and the reset entry must remove the served photo and clear
 * AppFlags.profilePath.
 */
package kr.co.lanleto.companity.org.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import flags.AppFlags;
import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/**
 * An employee's profile card from the org list: info rows, photo, a dial intent, and a bookmark; one's own
 * photo taken, handed to uCrop's crop screen, uploaded and shown, then deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class EmpInfoActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aProfileCardShowsItsRowsDialsAndBookmarks() throws Exception {
        MainActivity main = OrgScreens.signIn();
        OrgScreens.openOrgList(main);
        View list = main.findViewById(R.id.orglist_recyclerview);
        ((View) OrgScreens.find(list, "Development").getParent()).performClick();
        StartApp.await(() -> OrgScreens.find(list, "Choi Yuna") != null);
        OrgScreens.tapRow(list, "Choi Yuna");
        Activity card = StartApp.follow(shadowOf(main).getNextStartedActivity());
        assertTrue(card instanceof EmpInfoActivity);
        View rows = card.findViewById(R.id.org_emplinfo_infolayout);
        StartApp.await(() -> OrgScreens.find(rows, "E103") != null);
        assertNotNull(OrgScreens.find(rows, "Employee ID"));
        assertNotNull(OrgScreens.find(rows, "choi@example.com"));

        card.findViewById(R.id.org_empinfo_extension_btn_layout).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-555-0103", dial.getDataString());

        ImageView photo = card.findViewById(R.id.org_empinfo_photo);
        StartApp.await(() -> photo.getDrawable() != null);
        photo.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The photo dialog is dismissed before the bookmark step.
        ShadowDialog.getLatestDialog().dismiss();

        card.findViewById(R.id.org_empinfo_bookmarkbtn).performClick();
        card.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        OrgScreens.openOrgList(main);
        View reopened = main.findViewById(R.id.orglist_recyclerview);
        assertNotNull(OrgScreens.find(reopened, "Choi Yuna"));
    }

    /** The file service's answer for the signed-in employee's profile photo: its bytes, or null when there is none. */
    private byte[] servedPhoto() {
        try {
            java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl()
                    + "file/downloadImage?filePath=" + java.net.URLEncoder.encode("D:\\Files\\Sample\\Org\\Profile\\EmpSeq_101.Jpg", "UTF-8")).openConnection();
            // Any status other than 200 counts as no photo; the path is URL-encoded because it
            // contains backslashes and a drive colon.
            return con.getResponseCode() == 200 ? con.getInputStream().readAllBytes() : null;
        } catch (java.io.IOException e) {
            // Wrapped as unchecked so that servedPhoto can be called inside the await conditions.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Native graphics mode gives real bitmap pixels, which the JPEG compression and uCrop's
     * cropping in this test work on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onesOwnPhotoIsTakenHandedToTheCropScreenUploadedShownAndDeleted() throws Exception {
        MainActivity main = OrgScreens.signIn();
        OrgScreens.openOrgList(main);
        OrgScreens.tapRow(main.findViewById(R.id.orglist_recyclerview), "Kim Seoyeon");
        Activity card = StartApp.follow(shadowOf(main).getNextStartedActivity());
        // Permissions are granted before the photo button is clicked, since the camera entry needs
        // CAMERA and the shot is written to external storage.
        shadowOf(card.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.org_empinfo_profile_photo_change_btn_layout).performClick();
        assertEquals("Profile photo", ((TextView) card.findViewById(R.id.org_empinfo_title_tv)).getText().toString());
        card.findViewById(R.id.org_empinfo_dialog_camera).performClick();
        Intent camera = shadowOf(card).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // By the time the camera intent is started, a file already exists in
        // Download/MobileERP/Org/Temp. The test takes the first file found there and writes a 320
        // by 240 single-colour JPEG into it, as a camera would.
        File shot = new File(Environment.getExternalStorageDirectory(), "Download/MobileERP/Org/Temp").listFiles()[0];
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with an empty intent tells the card the shot is in the file it asked for, and
        // the card then starts uCrop.
        shadowOf(card).receiveResult(camera, Activity.RESULT_OK, new Intent());

        Intent toCrop = shadowOf(card).getNextStartedActivity();
        Activity crop = StartApp.follow(toCrop);
        assertTrue(crop instanceof UCropActivity);
        GestureCropImageView image = crop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // The crop menu item is clicked only after the image view has a drawable and its private
        // mBitmapLaidOut field, read by reflection, is true.
        StartApp.await(() -> image.getDrawable() != null && ReflectionHelpers.<Boolean>getField(image, "mBitmapLaidOut"));
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        StartApp.await(crop::isFinishing);
        // uCrop's output URI is the shot file itself, so the same file is read below and compared
        // with what the server serves.
        assertEquals(Uri.fromFile(shot), UCrop.getOutput(shadowOf(crop).getResultIntent()));
        shadowOf(card).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        byte[] photo = Files.readAllBytes(shot.toPath());
        // The upload counts as done when the served bytes equal the file's bytes and the latest
        // dialog has been dismissed.
        StartApp.await(() -> java.util.Arrays.equals(servedPhoto(), photo)
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(photo, servedPhoto());
        assertEquals(shot.getPath(), AppFlags.profilePath);

        card.findViewById(R.id.org_empinfo_profile_photo_change_btn_layout).performClick();
        card.findViewById(R.id.org_empinfo_dialog_init).performClick();
        // The reset entry deletes the server photo and empties AppFlags.profilePath. Afterwards a
        // tap on the photo opens no dialog, since the latest dialog stays the same object.
        StartApp.await(() -> servedPhoto() == null && "".equals(AppFlags.profilePath));
        assertNull(servedPhoto());
        Dialog before = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.org_empinfo_photo).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
