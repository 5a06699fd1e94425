/*
 * Runs the asking flow end to end through real screens: AskActivity, the FieldChooseDialog picker,
 * and the two album screens, which read pictures from the Gallery provider. Each child screen is
 * launched from the intent its parent started, and its result is handed back by hand with
 * receiveResult. The test then reads the server's State to check what was uploaded and created.
 * Another test stops the server between the picture uploads and the question request, and checks
 * that a second submit creates the question only once.
 */
package com.ixvira.ec.qa.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;
import com.ixvira.ec.utils.LocalImageHelper;
import com.ixvira.ec.widget.FieldChooseDialog;
import com.ixvira.ec.widget.LocalAlbumActivity;
import com.ixvira.ec.widget.LocalAlbumDetailActivity;
import com.ixvira.ec.widget.wheel.WheelView;
import com.ixvira.hades.State;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AskTest extends QaHost {

    /** The device's gallery: MediaStore's image table over three small pictures in "Camera". */
    public static class Gallery extends Host.ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets the same three rows, whatever its projection, selection or sort.
            // Real 40×30 PNG files are written so the app has files to decode.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name"});
            // The files go under the app's cache directory in a folder named Camera, matching the
            // bucket name on each row.
            File dir = new File(getContext().getCacheDir(), "Camera");
            dir.mkdirs();
            for (int i = 3; i >= 1; i--) {
                File file = new File(dir, "IMG_" + i + ".png");
                try {
                    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
                cursor.addRow(new Object[]{i, file.getPath(), "Camera"});
            }
            return cursor;
        }
    }

    @Test
    public void aFreeQuestionWithAFieldAndTwoPicturesIsUploadedCreatedAndWaits() {
        // Registers Gallery under the "media" authority, so the app's image queries reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Host.login(server, 1);
        AskActivity ask = Host.launch(AskActivity.class, new Intent());
        EditText text = (EditText) ask.findViewById(R.id.c_item_content);
        text.setText("装修后甲醛超标，多久才能入住？");
        // Clearing text that was long enough shows the length toast and disables submit.
        text.setText("");
        assertEquals("问题字数不能少于10个字", toast());
        assertFalse(ask.findViewById(R.id.ask_submit).isEnabled());
        text.setText("装修后甲醛超标，多久才能入住？");
        // Submit stays off until a field is also chosen.
        assertFalse("no field yet", ask.findViewById(R.id.ask_submit).isEnabled());

        ask.findViewById(R.id.choose_region_layout).performClick();
        // Host.next returns the intent AskActivity started, so the picker runs with the extras the
        // app gave it.
        Intent pickField = Host.next(ask, FieldChooseDialog.class);
        final FieldChooseDialog fields = Host.launch(FieldChooseDialog.class, pickField);
        // The field list comes from the server the first time; wait until the app has stored it.
        waitFor("the fields", () -> !ECApplication.instance.getFieldList().isEmpty());
        ((WheelView) fields.findViewById(R.id.dialog_filed_0)).setCurrentItem(1);
        fields.findViewById(R.id.dialog_sure).performClick();
        // Hands the picker's result back to AskActivity with the same request intent. The picked
        // field is the one whose id the created question carries below as 22.
        assertEquals(393218, shadowOf(fields).getResultCode());
        shadowOf(ask).receiveResult(pickField, 393218, shadowOf(fields).getResultIntent());
        assertEquals("心理", ((TextView) ask.findViewById(R.id.ask_choose_region)).getText().toString());
        assertTrue(ask.findViewById(R.id.ask_submit).isEnabled());

        ask.findViewById(R.id.add_img).performClick();
        Intent pickPictures = Host.next(ask, LocalAlbumActivity.class);
        LocalAlbumActivity album = Host.launch(LocalAlbumActivity.class, pickPictures);
        final ListView folders = (ListView) album.findViewById(R.id.album_folder_list);
        // The album groups rows by bucket, so the three Camera pictures form one folder labelled
        // with their count.
        waitFor("the folders", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        assertEquals("Camera（3）", folders.getAdapter().getItem(0));
        folders.performItemClick(null, 0, 0);
        Intent openFolder = Host.next(album, LocalAlbumDetailActivity.class);
        final LocalAlbumDetailActivity detail = Host.launch(LocalAlbumDetailActivity.class, openFolder);
        final RecyclerView grid = (RecyclerView) detail.findViewById(R.id.gridview);
        // Waits until all three pictures are grid children; the first and third are then checked.
        waitFor("the pictures", () -> grid.getChildCount() == 3);
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) grid.getChildAt(2).findViewById(R.id.checkbox)).setChecked(true);
        // The finish button's counter shows how many pictures are checked.
        assertEquals("2", ((TextView) detail.findViewById(R.id.album_finish_1)).getText().toString());
        detail.findViewById(R.id.album_finish).performClick();
        assertTrue(detail.isFinishing());
        // Delivering the detail screen's result makes the album finish. The album's own result
        // code is then passed on to AskActivity.
        shadowOf(album).receiveResult(openFolder, Activity.RESULT_OK, null);
        assertTrue(album.isFinishing());
        shadowOf(ask).receiveResult(pickPictures, shadowOf(album).getResultCode(), null);
        // One view is added to the image row for each chosen picture.
        assertEquals(2, ((ViewGroup) ask.findViewById(R.id.image_layout)).getChildCount());

        ask.findViewById(R.id.ask_submit).performClick();
        // Submitting uploads the pictures, creates the question and then finishes the screen.
        waitFor("the question created", ask::isFinishing);
        assertEquals("提问成功", toast());
        State.Question q = server.state().questions.get(server.state().questions.size() - 1);
        assertEquals("装修后甲醛超标，多久才能入住？", q.title);
        assertEquals(1, q.authorId);
        assertEquals(22, q.fieldId);
        assertEquals(2, q.images.size());
        // Every image name on the question must match a file the server stored, so the uploaded
        // names are the ones sent.
        for (String image : q.images) assertNotNull(server.state().files.get(image));

        // Back on the main screen, the list under tab 1 must show the new question by its title.
        final MainActivity main = Host.launch(MainActivity.class, new Intent());
        ((RadioButton) main.findViewById(R.id.main_bar_switch_1)).setChecked(true);
        final RecyclerView waiting = (RecyclerView) main.findViewById(R.id.swipe_list_1);
        waitFor("the new question waiting", () -> row(waiting, q.title) != null);
    }

    @Test
    public void anAlbumOpenedBeforeTheGalleryIsReadClosesItself() {
        LocalImageHelper.getInstance().clear(); // as when the screen comes back in a new process
        LocalAlbumDetailActivity detail = Host.launch(LocalAlbumDetailActivity.class,
                new Intent().putExtra(LocalAlbumDetailActivity.LOCAL_FOLDER_NAME, "Camera"));
        // With the gallery unread, the detail screen has no folder to show and finishes during
        // launch.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aQuestionWhosePicturesWentUpButNotItselfIsSentOnceMore() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        Host.login(server, 1);
        AskActivity ask = Host.launch(AskActivity.class, new Intent());
        String title = "楼上邻居半夜装修，可以投诉吗？";
        ((EditText) ask.findViewById(R.id.c_item_content)).setText(title);
        ask.findViewById(R.id.choose_region_layout).performClick();
        shadowOf(ask).receiveResult(Host.next(ask, FieldChooseDialog.class), 393218,
                new Intent().putExtra("fieldid", 22).putExtra("field_name", "心理"));
        // Fills the shared image helper directly instead of going through the album screens, and
        // marks the first two Camera pictures as checked.
        LocalImageHelper pictures = LocalImageHelper.getInstance();
        pictures.clear();
        pictures.initImage();
        pictures.getCheckedItems().addAll(pictures.getFolder("Camera").subList(0, 2));

        // Both pictures go up, then the network drops before the question does.
        ask.findViewById(R.id.ask_submit).performClick();
        // Polls up to 200 × 20 ms = 4 s for the second picture's remoteUrl, set once its upload is
        // done.
        for (int i = 0; i < 200 && pictures.getCheckedItems().get(1).remoteUrl == null; i++) Thread.sleep(20);
        Thread.sleep(200);
        server.stop();
        waitFor("the failure", () -> "创建问题失败".equals(toast()));
        // Starts a new server and logs in again before the second submit.
        server = Host.startServer();
        Host.login(server, 1);

        ask.findViewById(R.id.ask_submit).performClick();
        waitFor("the question created", ask::isFinishing);
        // Counts the questions with this title after the second submit; exactly one is allowed.
        int created = 0;
        for (State.Question q : server.state().questions) if (title.equals(q.title)) created++;
        assertEquals(1, created);
    }
}
