/*
 * Covers the expert centre and the screens reached from it, for user 2 against a fresh server. The
 * next() helper is the hub: it clicks a view, waits until the shadow records a started activity,
 * and returns that Intent. The test then either launches the Intent itself or answers it with
 * receiveResult, standing in for the screen that would return. The long test walks through editing
 * with a gallery pick, crop and upload, then preview, save, price setting, the verification badge
 * and invites, checking server state after each save. The short test checks that an untouched
 * price keeps its cents and that a failed save leaves the screen open. assertNoAppCrash is shared
 * with the other expert tests.
 */
package com.ixvira.ec.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.WithServer;
import com.ixvira.ec.R;
import com.ixvira.ec.TestECApplication;
import com.ixvira.ec.expert.widget.ApplyWaitActivity;
import com.ixvira.ec.expert.widget.EditExpertActivity;
import com.ixvira.ec.expert.widget.ExpertAnswerSettingActivity;
import com.ixvira.ec.expert.widget.ExpertCenterActivity;
import com.ixvira.ec.expert.widget.ExpertDetailActivity;
import com.ixvira.ec.expert.widget.ExpertValidActivity;
import com.ixvira.ec.expert.widget.InviteActivity;
import com.ixvira.ec.expert.widget.MineInviteActivity;
import com.ixvira.ec.widget.ChoosePicActivity;
import com.ixvira.ec.wxapi.WXEntryActivity;
import com.ixvira.hades.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 13: the expert centre and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ExpertCenterTest extends WithServer {


    @Test
    public void centreEditsProfileWithCoverAndPreviewSetsPriceShowsBadgeAndInvites() throws Exception {
        Host.login(server, 2); // 王芳, expert 101, price 5 yuan, verified, invitees 4 and 5
        ExpertCenterActivity centre = Host.launch(ExpertCenterActivity.class, new Intent());
        // Host.texts collects the text under the whole window, so the wait ends once the profile's
        // name appears anywhere on screen.
        Host.waitFor("the expert's profile", () -> Host.texts(centre.getWindow().getDecorView()).contains("王芳"));
        // The price is shown in yuan with two decimals.
        assertEquals("¥5.00", Host.text(centre, R.id.center_price));

        // Edit title and intro with a new cover picked from the gallery, cropped and uploaded.
        EditExpertActivity edit = Host.launch(EditExpertActivity.class, next(centre, R.id.center_edit));
        View confirm = edit.findViewById(R.id.confirm_btn);
        ((EditText) edit.findViewById(R.id.title_edit)).setText("资深婚姻律师");
        ((EditText) edit.findViewById(R.id.desc_edit)).setText("婚姻家庭纠纷调解二十年");
        Intent pick = next(edit, R.id.upload_btn);
        ChoosePicActivity chooser = Host.launch(ChoosePicActivity.class, pick);
        Intent gallery = next(chooser, R.id.from_photo);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = picture(new File(ECApplication.instance.getTmpPath(), "gallery.png"));
        // The gallery's answer is faked by handing the chooser a file Uri that points to a real
        // PNG written by picture.
        shadowOf(chooser).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(720, crop.getIntExtra("outputX", 0));
        // The crop's output path comes from the crop Intent's EXTRA_OUTPUT, so an image is written
        // there before the crop result is delivered, which carries no data.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, null);
        Host.waitFor("the cover uploaded", chooser::isFinishing);
        assertEquals("上传图片成功", ShadowToast.getTextOfLatestToast());
        Intent uploaded = shadowOf(chooser).getResultIntent();
        String coverUrl = uploaded.getStringExtra(ChoosePicActivity.KEY_RESULT_URL);
        // The returned URL points at the test server's upload path for avatars.
        assertTrue(coverUrl, coverUrl.startsWith("http://localhost:18080/hades/upload/avatar-"));
        // Passing the chooser's result back to the edit screen is what enables its confirm button.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, uploaded);
        assertTrue(confirm.isEnabled());

        Intent preview = next(edit, R.id.prey_watch);
        assertEquals(ExpertDetailActivity.class.getName(), preview.getComponent().getClassName());
        // The preview uses the local file path as the image, not the uploaded URL.
        assertEquals(uploaded.getStringExtra(ChoosePicActivity.KEY_LOCAL_PATH),
                ((com.ixvira.ec.expert.model.ExpertModel) preview.getSerializableExtra("pre_info")).imgUrl);
        ExpertDetailActivity detail = Host.launch(ExpertDetailActivity.class, preview);
        Host.waitFor("the preview", () -> Host.texts(detail.getWindow().getDecorView()).contains("资深婚姻律师"));

        Intent review = next(edit, R.id.confirm_btn);
        Host.waitFor("the edit saved", edit::isFinishing);
        assertEquals(ApplyWaitActivity.class.getName(), review.getComponent().getClassName());
        // Saving an edit opens the gate with desc type 1, whereas applying opens it with type 0.
        assertEquals(1, review.getIntExtra(ApplyWaitActivity.KEY_DESC_TYPE, 0));
        State.Expert me = server.state().expertOfUser(2);
        assertEquals("资深婚姻律师", me.title);
        assertEquals("婚姻家庭纠纷调解二十年", me.intro);
        // The server stores a path that forms the tail of the URL it returned.
        assertTrue(me.imgUrl, coverUrl.endsWith(me.imgUrl));

        // The answer price, saved on leaving, comes back to the centre.
        Intent priceIntent = next(centre, R.id.center_price_setting);
        ExpertAnswerSettingActivity setting = Host.launch(ExpertAnswerSettingActivity.class, priceIntent);
        EditText priceEdit = (EditText) setting.findViewById(R.id.price_edit);
        assertEquals("5", priceEdit.getText().toString());
        priceEdit.setText("8");
        // Counting toasts before leaving shows whether the save runs once or more than once on
        // back.
        int toasts = ShadowToast.shownToastCount();
        setting.onBackPressed();
        Host.waitFor("the price saved", setting::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("saved once", toasts + 1, ShadowToast.shownToastCount());
        // A price of 8 yuan is stored as 800 cents.
        assertEquals(800, server.state().expertOfUser(2).price);
        assertEquals(8193, shadowOf(setting).getResultCode());
        // The result code and Intent are handed to the centre directly, and it updates the shown
        // price from them.
        shadowOf(centre).receiveResult(priceIntent, 8193, shadowOf(setting).getResultIntent());
        assertEquals("¥8.00", Host.text(centre, R.id.center_price));

        // The verification badge.
        ExpertValidActivity valid = Host.launch(ExpertValidActivity.class, next(centre, R.id.center_valid));
        assertEquals("您已获得领域标识", Host.text(valid, R.id.valid_text));

        // Invite: the reward, the invitees, the share.
        InviteActivity invite = Host.launch(InviteActivity.class, next(centre, R.id.center_invite));
        // The invite count of two matches the seeded invitees 4 and 5.
        Host.waitFor("the invite summary", () -> Host.text(invite, R.id.invite_num).equals("成功邀请2人"));
        assertEquals("已获得20元奖励", Host.text(invite, R.id.invite_amount));
        MineInviteActivity invitees = Host.launch(MineInviteActivity.class, next(invite, R.id.invite_num));
        RecyclerView list = (RecyclerView) invitees.findViewById(R.id.swipe_list);
        // The wait lasts until both invitees' names are bound in the list.
        Host.waitFor("my invitees", () -> Host.texts(list).contains("陈静") && Host.texts(list).contains("孙浩"));
        // The share button opens WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), next(invite, R.id.invite_btn).getComponent().getClassName());
        assertNoAppCrash();
    }

    @Test
    public void aPriceLeftAsShownKeepsItsCentsAndAFailedSaveEndsTheWait() {
        Host.login(server, 2);
        server.state().expertOfUser(2).price = 1999;
        Intent open = new Intent().putExtra(ExpertAnswerSettingActivity.KEY_CURR_PRICE, 1999);
        ExpertAnswerSettingActivity setting = Host.launch(ExpertAnswerSettingActivity.class, open);
        // 1999 cents is shown as whole yuan, "19".
        assertEquals("19", Host.text(setting, R.id.price_edit));
        setting.onBackPressed();
        Host.waitFor("closed", setting::isFinishing);
        // Leaving without an edit keeps 1999; the price is not rounded down to 1900 from the shown
        // "19".
        assertEquals(1999, server.state().expertOfUser(2).price);

        ExpertAnswerSettingActivity offline = Host.launch(ExpertAnswerSettingActivity.class, open);
        ((EditText) offline.findViewById(R.id.price_edit)).setText("8");
        // With the server stopped, the save request fails.
        server.stop();
        offline.onBackPressed();
        Host.waitFor("the failure shown", () -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failure closes the waiting dialog, and the screen stays open so the user can retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(offline.isFinishing());
        // The server is restarted so that WithServer's @After has a running server to stop.
        server = Host.startServer();
    }

    /** No crash but Fresco's: its pipeline needs native code the host lacks to hold fetched images. */
    static void assertNoAppCrash() {
        // The crash handler adds to this list under the same lock, and it may be called from any
        // thread.
        synchronized (TestECApplication.crashes) {
            for (Throwable t : TestECApplication.crashes) {
                Throwable c = t;
                while (c.getCause() != null && !(c instanceof UnsatisfiedLinkError)) c = c.getCause();
                // A root whose message names the error also passes; any other crash fails, with
                // the original throwable as the cause.
                if (!(c instanceof UnsatisfiedLinkError) && !String.valueOf(c.getMessage()).contains("UnsatisfiedLinkError")) {
                    throw new AssertionError("crash", t);
                }
            }
        }
    }

    /** Clicks a view and returns the screen it starts. */
    static Intent next(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Peeking until something is recorded, then consuming it, means a later next() on the same
        // activity does not see this Intent again.
        Host.waitFor("a started screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }


    /**
     * Writes a 60 by 40 PNG, creating any parent directories, so that the crop and upload steps
     * get a readable image.
     */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
