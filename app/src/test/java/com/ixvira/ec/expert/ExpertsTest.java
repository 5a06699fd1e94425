/*
 * Runs the expert screens end to end against the WithServer test server. setUp keeps the server's
 * State so that tests can add rows under its lock and check server-side results afterwards. The
 * tests cover the two lists of the expert tab, which are paged, ordered by fans or by newest, and
 * followable from a row. They also cover following through the detail screen's result, the detail
 * screen for a guest and for a logged-in user, and asking one expert with a coupon and then
 * through WeChat pay. The last test covers expert search with its per-type history. The row and
 * icon helpers read a laid-out row and the resource id behind an icon, and most tests end by
 * checking that TestECApplication recorded no crash.
 */
package com.ixvira.ec.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixvira.ec.Host;
import com.ixvira.ec.WithServer;
import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;
import com.ixvira.ec.TestECApplication;
import com.ixvira.ec.expert.widget.AskProActivity;
import com.ixvira.ec.expert.widget.ExpertDetailActivity;
import com.ixvira.ec.umengapi.ShareActivity;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.user.widget.WXLoginActivity;
import com.ixvira.ec.widget.SearchActivity;
import com.ixvira.ec.wxapi.WXPayEntryActivity;
import com.ixvira.hades.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9, 10, 11 and the expert half of 8: expert lists, detail, asking one expert, search. */
@RunWith(RobolectricTestRunner.class)
public class ExpertsTest extends WithServer {
    /**
     * The shared server State, read by assertions and changed by tests before the screens load it.
     */
    private State st;

    @Before
    public void setUp() {
        st = server.state();
    }


    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers scroll or wait before asking for a row; otherwise this throws.
     */
    static View row(RecyclerView list, int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }


    /**
     * Robolectric's shadow gives the resource id the drawable was created from, so icons can be
     * compared with R.mipmap ids.
     */
    static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bothListsPageAndFollowingFromARowChangesThatRow() {
        // Held while adding experts, as other tests do when changing the State the server reads.
        synchronized (st) {
            // eight more experts with few fans and an old start: 13 in all, two pages
            for (int i = 1; i <= 8; i++) {
                State.Expert e = new State.Expert();
                e.id = 200 + i;
                e.userId = 200 + i;
                e.status = 1;
                e.name = "行家" + i;
                e.fans = i;
                // With these eight the tab holds 13 experts. Page 1 shows 10 rows plus the footer,
                // which is 11, and page 2 adds 3, which is 14. Their low fan counts and start 500
                // days back put them after the seeded experts in both orders.
                e.createdAt = System.currentTimeMillis() - 500L * 86400000L;
                st.experts.add(e);
            }
        }
        Host.login(server, 1);
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        ((RadioButton) main.findViewById(R.id.main_tab_expert)).performClick();
        // The expert tab is the second fragment; both lists live in its view.
        View tab = main.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView hot = (RecyclerView) tab.findViewById(R.id.swipe_list_0);
        Host.waitFor("page 1 by fans", () -> hot.getAdapter().getItemCount() == 11);
        assertEquals("陈静", Host.text(row(hot, 0), R.id.mentor_topic));
        assertEquals("回答：4 粉丝：240", Host.text(row(hot, 0), R.id.mentor_shortintro));
        // User 1 already follows the expert in row 1 of the fans list, so that row starts with the
        // followed icon.
        assertEquals(R.mipmap.followed, icon(row(hot, 1), R.id.mentor_favor));
        // Scrolling far past the end reaches the footer, which loads page 2.
        hot.scrollBy(0, 100000);
        Host.waitFor("page 2", () -> hot.getAdapter().getItemCount() == 14);
        // Row 12 must be laid out before row() can read it; the added expert with one fan sorts
        // last.
        hot.scrollToPosition(12);
        Host.waitFor("last row", () -> Host.text(row(hot, 12), R.id.mentor_topic).equals("行家1"));

        ((RadioButton) main.findViewById(R.id.main_bar_switch_1)).performClick();
        RecyclerView latest = (RecyclerView) tab.findViewById(R.id.swipe_list_1);
        Host.waitFor("newest first", () -> latest.getAdapter().getItemCount() == 11);
        // Showing the newest list hides the first list's swipe layout.
        assertEquals(View.GONE, tab.findViewById(R.id.srl_0).getVisibility());
        assertEquals("周婷", Host.text(row(latest, 0), R.id.mentor_topic));
        assertEquals("孙浩", Host.text(row(latest, 1), R.id.mentor_topic));
        assertEquals(R.mipmap.follow, icon(row(latest, 1), R.id.mentor_favor));

        // The row-1 expert in the newest list is expert 5. Following it must redraw only that row:
        // the server raises the fans to 36 and adds user 1 as a follower, while row 0 keeps its
        // counts.
        row(latest, 1).findViewById(R.id.mentor_favor).performClick();
        Host.waitFor("followed", () -> Host.text(row(latest, 1), R.id.mentor_shortintro).equals("回答：3 粉丝：36"));
        assertEquals(R.mipmap.followed, icon(row(latest, 1), R.id.mentor_favor));
        assertEquals("周婷", Host.text(row(latest, 0), R.id.mentor_topic));
        assertEquals("回答：2 粉丝：12", Host.text(row(latest, 0), R.id.mentor_shortintro));
        assertEquals(36, st.approved(5).fans);
        assertTrue(st.approved(5).followers.contains(1));

        ((RadioButton) main.findViewById(R.id.main_bar_switch_0)).performClick();
        // Switching back shows the first list again with both loaded pages kept.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.srl_0).getVisibility());
        assertEquals(14, hot.getAdapter().getItemCount());
        row(hot, 12).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpertDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 12 is the added expert with one fan, id 201, passed to the detail as an int extra.
        assertEquals(201, detail.getIntExtra("id", 0));
        assertTrue(TestECApplication.crashes.isEmpty());
    }

    @Test
    public void aFollowFromTheDetailOfASecondListRowChangesThatRow() {
        Host.login(server, 1);
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        ((RadioButton) main.findViewById(R.id.main_tab_expert)).performClick();
        View tab = main.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView hot = (RecyclerView) tab.findViewById(R.id.swipe_list_0);
        // Without added experts each list holds five experts plus the footer.
        Host.waitFor("list 0", () -> hot.getAdapter().getItemCount() == 6);
        ((RadioButton) main.findViewById(R.id.main_bar_switch_1)).performClick();
        RecyclerView latest = (RecyclerView) tab.findViewById(R.id.swipe_list_1);
        Host.waitFor("list 1", () -> latest.getAdapter().getItemCount() == 6);
        row(latest, 1).performClick(); // 孙浩, not followed
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        // The detail was started for a result; returning result code 28675 to the main screen is
        // enough for the row's icon to turn to followed.
        shadowOf(main).receiveResult(detail.intent, 28675, null);
        Host.waitFor("followed", () -> icon(row(latest, 1), R.id.mentor_favor) == R.mipmap.followed);
        assertTrue(TestECApplication.crashes.isEmpty());
    }

    @Test
    public void aDetailWithoutACoverBlursTheAvatarAndLeavesTheGalleryAlone() {
        // Expert 5 loses its cover image before the detail opens. The header must then show a
        // drawable built from the avatar, and nothing is inserted through the content resolver.
        st.approved(5).imgUrl = null;
        ExpertDetailActivity detail = Host.launch(ExpertDetailActivity.class, new Intent().putExtra("id", 5));
        ImageView background = (ImageView) detail.findViewById(R.id.expert_head_small).findViewById(R.id.expert_head_layout);
        Host.waitFor("the blurred avatar", () -> background.getDrawable() != null);
        assertTrue(shadowOf(detail.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void detailShowsTheExpertAndFollowsSharesAndAsks() {
        Intent open = new Intent().putExtra("id", 2);
        // No one is logged in here, so the rows ask the user to log in before listening, and the
        // ask button opens WeChat login for a result with request code 28676.
        ExpertDetailActivity guest = Host.launch(ExpertDetailActivity.class, open);
        RecyclerView guestList = (RecyclerView) guest.findViewById(R.id.swipe_list_0);
        Host.waitFor("answers", () -> guestList.getAdapter().getItemCount() == 3);
        assertEquals("登录后收听", Host.text(row(guestList, 0), R.id.play_fee));
        guest.findViewById(R.id.ask_btn).performClick();
        ShadowActivity.IntentForResult login = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(WXLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(28676, login.requestCode);

        Host.login(server, 1);
        // The same intent is reused once user 1 is logged in.
        ExpertDetailActivity detail = Host.launch(ExpertDetailActivity.class, open);
        View head = detail.findViewById(R.id.expert_head_big);
        RecyclerView answers = (RecyclerView) detail.findViewById(R.id.swipe_list_0);
        Host.waitFor("answers", () -> answers.getAdapter().getItemCount() == 3);
        Host.waitFor("header", () -> head.getVisibility() == View.VISIBLE);
        assertEquals("王芳", Host.text(head, R.id.mentor_name));
        assertEquals("执业律师", Host.text(head, R.id.mentor_region));
        // The fans count and answer count sit outside the big header, so they are read from the
        // decor view.
        assertEquals("128", Host.text(detail.getWindow().getDecorView(), R.id.fans_count));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.valid_img).getVisibility());
        assertEquals("他的回答（2)", Host.text(detail.getWindow().getDecorView(), R.id.answer_count_all));
        assertEquals("租房押金房东不退怎么办？", Host.text(row(answers, 0), R.id.answer_title));

        assertEquals(R.mipmap.follow_0, icon(detail.getWindow().getDecorView(), R.id.favor_btn));
        // User 1 starts out following expert 2, so this click unfollows. The icon changes to
        // follow_1, the screen sets result code 28676, and the server drops the follower and
        // lowers the fans from 128 to 127.
        detail.findViewById(R.id.favor_btn).performClick();
        Host.waitFor("unfollowed", () -> icon(detail.getWindow().getDecorView(), R.id.favor_btn) == R.mipmap.follow_1);
        assertEquals(28676, shadowOf(detail).getResultCode());
        assertFalse(st.approved(2).followers.contains(1));
        assertEquals(127, st.approved(2).fans);

        shadowOf(detail).clickMenuItem(R.id.share_up);
        // The share menu item starts the share sheet, which is launched from that intent; its link
        // points at the test server's share path for expert 2, and the sheet stays open.
        ShareActivity sheet = Host.launch(ShareActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("http://localhost:18080/hades/share/exp/2", sheet.oUrl);
        assertFalse(sheet.isFinishing());

        detail.findViewById(R.id.ask_btn).performClick();
        // Asking starts AskProActivity for a result, with the expert's id as an int extra.
        ShadowActivity.IntentForResult ask = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(AskProActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(2, ask.intent.getIntExtra("id", 0));
        assertTrue(TestECApplication.crashes.isEmpty());
    }

    /**
     * Scans the server's questions for the first one with this title; null if none matches.
     */
    private State.Question asked(String title) {
        for (State.Question q : st.questions) if (q.title.equals(title)) return q;
        return null;
    }

    @Test
    public void askingOneExpertUsesTheCouponThenPaysUnpaidAndStays() {
        Host.login(server, 1);
        AskProActivity first = Host.launch(AskProActivity.class, new Intent().putExtra("id", 2));
        View form = first.findViewById(R.id.ask_parent);
        CheckBox coupon = (CheckBox) form.findViewById(R.id.ask_choose_coupon);
        // The coupon box and the discounted price each arrive from the server, so both are polled.
        // Checking the coupon brings the price down to zero.
        Host.waitFor("coupon", () -> coupon.getVisibility() == View.VISIBLE);
        Host.waitFor("discount", () -> Host.text(form, R.id.price_txt).equals("¥4.00"));
        assertEquals("¥5.00", Host.text(form, R.id.discount_text));
        coupon.performClick();
        assertEquals("¥0.00", Host.text(form, R.id.price_txt));
        ((EditText) form.findViewById(R.id.c_item_content)).setText("离婚时共同房产怎样分割？");
        form.findViewById(R.id.ask_submit).performClick();
        // With nothing to pay, submitting finishes the screen straight away with a success toast.
        // The question is stored with fee 0 and coupon 1 gets status 1.
        Host.waitFor("asked with the coupon", first::isFinishing);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
        State.Question free = asked("离婚时共同房产怎样分割？");
        assertEquals(0, free.fee);
        assertEquals(1, st.coupons.stream().filter(c -> c.id == 1).findFirst().get().status);

        AskProActivity ask = Host.launch(AskProActivity.class, new Intent().putExtra("id", 2));
        View form2 = ask.findViewById(R.id.ask_parent);
        Host.waitFor("discount", () -> Host.text(form2, R.id.price_txt).equals("¥4.00"));
        // The coupon was used by the first question, so the box stays hidden and the price stays
        // at ¥4.00.
        assertEquals(View.GONE, form2.findViewById(R.id.ask_choose_coupon).getVisibility());
        ((EditText) form2.findViewById(R.id.c_item_content)).setText("公司不签劳动合同怎么办？");
        form2.findViewById(R.id.ask_submit).performClick();
        // A paid question starts WeChat pay. Launching its entry activity from that intent shows
        // the failure toast and finishes it, while the ask screen stays open.
        Host.waitFor("WeChat pay", () -> shadowOf(ask).peekNextStartedActivity() != null);
        WXPayEntryActivity pay = Host.launch(WXPayEntryActivity.class, shadowOf(ask).getNextStartedActivity());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertFalse(ask.isFinishing());
        State.Question paid = asked("公司不签劳动合同怎么办？");
        // The fee is kept in cents: ¥4.00 is stored as 400, and an unpaid order for that amount
        // refers to the question.
        assertEquals(400, paid.fee);
        for (State.Question q : new State.Question[]{free, paid}) {
            // aimed at 王芳 and waiting among her new questions
            assertEquals(1, q.type);
            assertEquals(2, q.targetUser);
            assertEquals(0, q.status);
            assertNull(st.current(q));
        }
        assertTrue(st.orders.stream().anyMatch(o -> o.refId == paid.id && o.amount == 400 && !o.paid));
        assertTrue(TestECApplication.crashes.isEmpty());
    }

    @Test
    public void searchingExpertsListsMatchesKeepsTheirHistoryAndOpensOne() {
        SearchActivity search = Host.launch(SearchActivity.class, new Intent());
        search.findViewById(R.id.spinner_layout).performClick();
        // The type picker opens as a popup window, so its expert entry is found through
        // Robolectric's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.type_expert).performClick();
        assertEquals("专家", Host.text(search.getWindow().getDecorView(), R.id.type_text));
        EditText words = (EditText) search.findViewById(R.id.search_b_input);
        words.setText("心理");
        // The search is sent through the keyboard's search action, as the IME would send it.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView experts = (RecyclerView) search.findViewById(R.id.swipe_list1);
        // One expert matches, and the footer makes the count 2.
        Host.waitFor("experts", () -> experts.getAdapter().getItemCount() == 2);
        assertEquals("赵磊", Host.text(row(experts, 0), R.id.mentor_topic));
        // History is kept per search type: the words are stored under type 1, while type 0 has
        // nothing.
        assertEquals("[心理]", String.valueOf(UserUtils.getSearch(1)));
        assertNull(UserUtils.getSearch(0));
        row(experts, 0).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ExpertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("id", 0));

        // Clearing the input shows the history list with its one entry; clicking that entry
        // refills the words and searches again.
        search.findViewById(R.id.search_b_clear).performClick();
        ListView history = (ListView) search.findViewById(R.id.auto_listview);
        Host.waitFor("history", () -> history.getAdapter().getCount() == 1);
        history.performItemClick(null, 0, 0);
        assertEquals("心理", words.getText().toString());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) search.findViewById(R.id.swipe_layout1);
        Host.waitFor("searched again", () -> swipe.getVisibility() == View.VISIBLE && !swipe.isRefreshing()
                && experts.getAdapter().getItemCount() == 2);
        words.setText("宇航员");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitFor("no experts left", () -> experts.getAdapter().getItemCount() == 1); // the footer
        assertTrue(TestECApplication.crashes.isEmpty());
    }
}
