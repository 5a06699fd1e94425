/*
 * Checks the share sheet: each of the two WeChat buttons starts WXEntryActivity, and launching
 * that intent shows one success toast and finishes it; when the sheet is resumed afterwards, it
 * finishes too. Cancel finishes the sheet without starting anything and leaves no share status in
 * CacheHelper.
 */
package com.ixvira.ec.umengapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.R;
import com.ixvira.ec.wxapi.WXEntryActivity;
import com.ixvira.mb.commons.utils.CacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 30: the share sheet sends to a WeChat friend or moments; WeChat's answer closes it; cancel closes. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Each call builds a fresh intent with the title, description and URL extras the sheet reads.
     */
    private static Intent sheet() {
        return new Intent(ECApplication.instance, ShareActivity.class)
                .putExtra(ShareActivity.KEY_SHARE_TITLE, "试用期被辞退有没有经济补偿？")
                .putExtra(ShareActivity.KEY_SHARE_DESC, "行家王芳的回答")
                .putExtra(ShareActivity.KEY_SHARE_URL, "http://localhost:18080/hades/share/question/1017");
    }

    @Test
    public void friendAndMomentsShareReachTheSuccessToastAndCloseTheSheetCancelCloses() {
        for (int button : new int[]{R.id.rl_share_weixin, R.id.rl_share_friendscircle}) {
            // Resetting toasts on each pass makes the single-toast count hold for each button
            // separately.
            ShadowToast.reset();
            // An ActivityController is used instead of Host.launch so the sheet can be paused and
            // resumed around WeChat's answer.
            ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, sheet()).setup();
            ShareActivity share = controller.get();
            share.findViewById(button).performClick();
            Intent answer = shadowOf(share).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

            controller.pause();
            WXEntryActivity entry = Host.launch(WXEntryActivity.class, answer);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
            assertTrue(entry.isFinishing());
            // The sheet finishes only on resume, after the answer has been handled.
            controller.resume();
            assertTrue("the share flag closes the sheet", share.isFinishing());
        }

        ShareActivity share = Host.launch(ShareActivity.class, sheet());
        share.findViewById(R.id.rl_share_cancel).performClick();
        assertTrue(share.isFinishing());
        assertNull(shadowOf(share).getNextStartedActivity());
        // False here shows that cancel left no share status behind.
        assertFalse(CacheHelper.instance.getShareStatusAndRemove());
    }
}
