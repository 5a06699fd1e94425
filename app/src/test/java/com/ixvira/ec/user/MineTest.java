/*
 * Drives the mine tab, the profile editor and the picture chooser through Robolectric against the
 * test server that WithServer provides. The tests log in with Host.login as user 1, whose tab
 * hides the expert panel, or as user 2, whose tab shows it. Screens.click performs a click, waits
 * until a screen is started and returns that intent. The test then plays the started screen by
 * handing an answer back with shadowOf(...).receiveResult. What was saved is read back from
 * server.state(), and what was cached is read back through CacheHelper and UserUtils. The nested
 * Photos provider serves a picture by content Uri with no file path behind it.
 */
package com.ixvira.ec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.WithServer;
import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.expert.widget.ApplyInfoActivity;
import com.ixvira.ec.expert.widget.ApplyWaitActivity;
import com.ixvira.ec.expert.widget.ExpertCenterActivity;
import com.ixvira.ec.expert.widget.ExpertIncomeActivity;
import com.ixvira.ec.expert.widget.MyAnswerActivity;
import com.ixvira.ec.expert.widget.NewQuestionActivity;
import com.ixvira.ec.user.widget.CouponActivity;
import com.ixvira.ec.user.widget.EditActivity;
import com.ixvira.ec.user.widget.FollowExpertActivity;
import com.ixvira.ec.user.widget.FollowQuestionActivity;
import com.ixvira.ec.user.widget.MineListenActivity;
import com.ixvira.ec.user.widget.MineQuestionsActivity;
import com.ixvira.ec.user.widget.UserInfoActivity;
import com.ixvira.ec.user.widget.WXLoginActivity;
import com.ixvira.ec.widget.ChoosePicActivity;
import com.ixvira.hades.State;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.CacheHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20 and 21: the mine tab with its entries and expert panel, and editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends WithServer {



    @Test
    public void theMineTabOpensItsEntriesShowsAnExpertsPanelAndAsksForLoginOnceCleared() {
        Host.login(server, 1);
        MainActivity main = Screens.mineTab();
        assertEquals("李明", Host.text(main, R.id.user_nick));
        // For user 1 the expert panel is gone and the apply entry is offered instead; the expert
        // case below checks the reverse.
        assertEquals(View.GONE, main.findViewById(R.id.expert_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_go_apply).getVisibility());
        // Each pair is an entry view id and the activity its click must start; all of them are
        // clicked in turn on the same main screen.
        Object[][] entries = {{R.id.user_layout, UserInfoActivity.class}, {R.id.mine_go_lis, MineListenActivity.class},
                {R.id.mine_go_ques, MineQuestionsActivity.class}, {R.id.mine_go_coupon, CouponActivity.class},
                {R.id.mine_go_follow, FollowQuestionActivity.class}, {R.id.mine_go_follow_expert, FollowExpertActivity.class},
                {R.id.mine_go_apply, ApplyInfoActivity.class}};
        // Screens.click waits until something has been started before it takes the next started
        // intent for the type.
        for (Object[] entry : entries) Screens.click(main, main.findViewById((Integer) entry[0]), (Class<?>) entry[1]);
        // For a user who is not an expert, the expert entry leads to the waiting screen with
        // desc_type 0; the -1 default makes a missing extra fail the assertion.
        Intent gate = Screens.click(main, main.findViewById(R.id.mine_go_expert), ApplyWaitActivity.class);
        assertEquals(0, gate.getIntExtra("desc_type", -1));

        Host.login(server, 2);
        MainActivity expertMain = Screens.mineTab();
        // The panel shows only after the expert lookup has answered, so this waits rather than
        // checking at once.
        Host.waitFor("the expert panel", () -> expertMain.findViewById(R.id.expert_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, expertMain.findViewById(R.id.mine_go_apply).getVisibility());
        ImageView mark = (ImageView) expertMain.findViewById(R.id.new_question_tips);
        // The mark is checked by the resource its drawable was created from, and it must settle on
        // the im_new_question_y picture.
        Host.waitFor("the new-question mark",
                () -> shadowOf(mark.getDrawable()).getCreatedFromResId() == R.mipmap.im_new_question_y);
        // For an expert, both mine_go_expert and go_expert_center lead to the expert center.
        Screens.click(expertMain, expertMain.findViewById(R.id.mine_go_expert), ExpertCenterActivity.class);
        Screens.click(expertMain, expertMain.findViewById(R.id.go_expert_center), ExpertCenterActivity.class);
        Screens.click(expertMain, expertMain.findViewById(R.id.go_my_answer), MyAnswerActivity.class);
        Screens.click(expertMain, expertMain.findViewById(R.id.go_my_income), ExpertIncomeActivity.class);
        Intent newQuestions = Screens.click(expertMain, expertMain.findViewById(R.id.my_new_question), NewQuestionActivity.class);
        // The new-question screen is handed the expert's model, which has id 101 on the test
        // server.
        assertEquals(101L, ((ExpertModel) newQuestions.getSerializableExtra(NewQuestionActivity.KEY_EXPERT_INFO)).id);
        // Answering the new-question screen with request code 8192 and no data sends the main
        // screen to its question tab with the first bar option checked.
        shadowOf(expertMain).receiveResult(newQuestions, 8192, null);
        assertTrue(((RadioButton) expertMain.findViewById(R.id.main_tab_question)).isChecked());
        assertTrue(((RadioButton) expertMain.findViewById(R.id.main_bar_switch_1)).isChecked());

        // The expert is cached first, so that the following lines show removeUser clears the
        // cached copy as well as ECApplication.instance.expert.
        UserUtils.cacheExpert(ECApplication.instance.expert);
        ECApplication.instance.removeUser();
        assertFalse(ECApplication.instance.userMeta.isLogin());
        assertNull(ECApplication.instance.expert);
        assertNull(UserUtils.getExpert());
        // The tab is refreshed by calling resetInfo directly; after that the nick row offers login
        // and an expert entry leads to WXLoginActivity.
        expertMain.mineFragment.resetInfo();
        assertEquals("登录／注册", Host.text(expertMain, R.id.user_nick));
        Screens.click(expertMain, expertMain.findViewById(R.id.go_my_answer), WXLoginActivity.class);
    }

    /** Types a value into the editor the intent opens, saves, and returns what it answers. */
    private static Intent edit(Intent editIntent, String value) {
        // The editor is launched with the very intent the profile screen started, so it sees the
        // same extras, such as KEY_EDIT_VAL.
        EditActivity editor = Host.launch(EditActivity.class, editIntent);
        ((EditText) editor.findViewById(R.id.edit_text)).setText(value);
        // clickMenuItem returns true only when the save item was handled, and the editor must then
        // finish so that its result intent exists.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.edit_save));
        assertTrue(editor.isFinishing());
        return shadowOf(editor).getResultIntent();
    }

    @Test
    public void theProfileSavesNickSexAvatarAndTheExpertTitleAndIntro() throws Exception {
        // User 2 is an expert, so the profile also shows the title and intro rows.
        Host.login(server, 2);
        // Search history of kind 1 is cached before any edit; the last line checks that re-caching
        // the expert leaves it untouched.
        UserUtils.cacheSearch(Arrays.asList("律师"), 1);
        UserInfoActivity info = Host.launch(UserInfoActivity.class, new Intent());
        // The expert rows fill only after the expert lookup, so this waits on the title text.
        Host.waitFor("the expert rows", () -> "执业律师".equals(Host.text(info, R.id.title_text)));
        assertEquals("王芳", Host.text(info, R.id.text_nick));
        assertEquals("女", Host.text(info, R.id.text_sex));
        assertEquals("13800000002", Host.text(info, R.id.text_phone));

        Intent nick = Screens.click(info, info.findViewById(R.id.nick_layout), EditActivity.class);
        assertEquals("王芳", nick.getStringExtra(EditActivity.KEY_EDIT_VAL));
        EditActivity blank = Host.launch(EditActivity.class, nick);
        ((EditText) blank.findViewById(R.id.edit_text)).setText("  ");
        assertFalse(shadowOf(blank).clickMenuItem(R.id.edit_save));
        assertEquals("请输入正确的昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(blank.isFinishing());
        // " 芳芳 " is saved as "芳芳", so the value is trimmed before it reaches the server, the
        // screen and the cache.
        shadowOf(info).receiveResult(nick, Activity.RESULT_OK, edit(nick, " 芳芳 "));
        Host.waitFor("the nick saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("芳芳", server.state().user(2).nick);
        assertEquals("芳芳", Host.text(info, R.id.text_nick));
        assertEquals("芳芳", CacheHelper.instance.getUserMeta().nick);

        info.findViewById(R.id.sex_layout).performClick();
        // The sex row opens an alert dialog, and its item 0 saves sex 0, shown as "男".
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sex).clickOnItem(0);
        Host.waitFor("the sex saved", () -> server.state().user(2).sex == 0);
        assertEquals("男", Host.text(info, R.id.text_sex));
        // The cached sex gets its own wait rather than being assumed to change together with the
        // screen.
        Host.waitFor("the sex cached", () -> CacheHelper.instance.getUserMeta().sex == 0);

        OkHttpClient client = RetrofitHelper.instance().httpClient;
        List<MultipartBody> uploads = new ArrayList<>();
        RetrofitHelper.instance().httpClient = client.newBuilder().addInterceptor(chain -> {
            if (chain.request().body() instanceof MultipartBody) uploads.add((MultipartBody) chain.request().body());
            return chain.proceed(chain.request());
        }).build();
        Intent pick = Screens.click(info, info.findViewById(R.id.head_layout), ChoosePicActivity.class);
        // The avatar row asks the chooser to crop.
        assertTrue(pick.getBooleanExtra(ChoosePicActivity.KEY_NEED_CUT, false));
        ChoosePicActivity chooser = Host.launch(ChoosePicActivity.class, pick);
        chooser.findViewById(R.id.from_photo).performClick();
        Intent gallery = shadowOf(chooser).getNextStartedActivity();
        // The from_photo button starts a GET_CONTENT picker.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = new File(info.getCacheDir(), "photo.png");
        // A 40x40 PNG in the cache dir is given back as the picker's result through a file Uri.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(chooser).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the gallery result comes back, the chooser starts the crop action and names its
        // output file in EXTRA_OUTPUT.
        Intent crop = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the cropper by copying the photo to that output path and then answers OK
        // with no data, so the chooser has to read the cropped file from the path it chose.
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, null);
        // The chooser finishes only after the picture has been uploaded.
        Host.waitFor("the picture uploaded", chooser::isFinishing);
        RetrofitHelper.instance().httpClient = client;
        int fileParts = 0;
        for (MultipartBody.Part part : uploads.get(0).parts()) {
            // Counts the parts of the first recorded upload whose Content-Disposition names
            // "file"; there must be exactly one.
            if (part.headers().get("Content-Disposition").contains("name=\"file\"")) fileParts++;
        }
        assertEquals(1, fileParts);
        Intent picked = shadowOf(chooser).getResultIntent();
        // The chooser's result intent is handed to the profile screen as the head row's answer,
        // and the profile screen then saves the avatar.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, picked);
        Host.waitFor("the avatar saved", () -> "修改头像成功！".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = picked.getStringExtra(ChoosePicActivity.KEY_RESULT_URL);
        State.User wang = server.state().user(2);
        // The returned URL must end in "/hades/" plus the avatar key the server stored for user 2,
        // that key must exist among the server's files, and the cache must hold the same URL.
        assertTrue(avatar, avatar.endsWith("/hades/" + wang.avatar) && server.state().files.containsKey(wang.avatar));
        assertEquals(avatar, CacheHelper.instance.getUserMeta().avatar);

        // The title row opens the editor with the current title; the intro row below works the
        // same way.
        Intent title = Screens.click(info, info.findViewById(R.id.title_layout), EditActivity.class);
        assertEquals("执业律师", title.getStringExtra(EditActivity.KEY_EDIT_VAL));
        shadowOf(info).receiveResult(title, Activity.RESULT_OK, edit(title, "婚姻家庭律师"));
        Host.waitFor("the title saved", () -> "婚姻家庭律师".equals(server.state().expertOfUser(2).title));
        Intent intro = Screens.click(info, info.findViewById(R.id.desc_layout), EditActivity.class);
        shadowOf(info).receiveResult(intro, Activity.RESULT_OK, edit(intro, "专办婚姻家庭案件。"));
        // The intro shows on screen only after it has been saved, so the test waits on the text
        // and then checks the server and the cached expert.
        Host.waitFor("the intro shown", () -> "专办婚姻家庭案件。".equals(Host.text(info, R.id.desc_text)));
        assertEquals("专办婚姻家庭案件。", server.state().expertOfUser(2).intro);
        assertEquals("婚姻家庭律师", Host.text(info, R.id.title_text));
        assertEquals("婚姻家庭律师", UserUtils.getExpert().title);
        assertEquals("专办婚姻家庭案件。", UserUtils.getExpert().intro);
        assertEquals(Arrays.asList("律师"), UserUtils.getSearch(1));
    }

    @Test
    public void aRefusedOrFailedExpertLookupClosesTheLoadingDialogAndHidesTheExpertRows() {
        Host.login(server, 1);
        // With the server's sessions cleared, the app's login is stale and its expert lookup is
        // refused.
        server.state().sessions.clear(); // the session has ended on the server
        Screens.mineTab();
        // The test asks only that the loading dialog closes.
        Host.waitFor("the mine tab's dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());

        // With the server stopped, the profile's request fails; the dialog must still close, and
        // the expert rows stay hidden.
        server.stop();
        UserInfoActivity info = Host.launch(UserInfoActivity.class, new Intent());
        Host.waitFor("the profile's dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, info.findViewById(R.id.expert_layout).getVisibility());
    }

    /** Another app's pictures, as a document picker gives them: a name and a size, no file path. */
    public static class Photos extends Host.ReadOnlyProvider {
        /**
         * Robolectric creates the provider instance itself, so the file is handed over through a
         * static field that is set before setupContentProvider.
         */
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the display name and size columns are offered, and there is one row whatever
            // the Uri or projection.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{picture.getName(), picture.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports the PNG type.
            return "image/png";
        }
    }

    @Test
    public void anUncroppedPictureFromAProviderWithoutAFilePathIsUploaded() throws Exception {
        Host.login(server, 1);
        Photos.picture = new File(ECApplication.instance.getCacheDir(), "shared.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", Photos.picture);
        Robolectric.setupContentProvider(Photos.class, "photos");
        Uri photo = Uri.parse("content://photos/1");
        // The provider only gives metadata, so the picture's bytes come from an input stream
        // registered on the content resolver for the same Uri.
        shadowOf(ECApplication.instance.getContentResolver()).registerInputStream(photo, new FileInputStream(Photos.picture));
        // KEY_NEED_CUT is false, so no crop step follows the picker and the chooser uploads the
        // picture directly.
        ChoosePicActivity chooser = Host.launch(ChoosePicActivity.class, new Intent().putExtra(ChoosePicActivity.KEY_NEED_CUT, false));
        chooser.findViewById(R.id.from_photo).performClick();
        Intent gallery = shadowOf(chooser).getNextStartedActivity();
        shadowOf(chooser).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        Host.waitFor("the picture uploaded", chooser::isFinishing);
        String url = shadowOf(chooser).getResultIntent().getStringExtra(ChoosePicActivity.KEY_RESULT_URL);
        assertTrue(url, server.state().files.containsKey(url.substring(url.indexOf("/hades/") + 7)));
    }
}
