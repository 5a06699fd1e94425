/*
 * Calls AskHelper's price display and length check directly on a launched AskActivity, and checks
 * how FieldChooseDialog chooses between fetching and its cache. The price shown is the base times
 * the discount over ten, cut to whole yuan; at 10 the struck-out original and the tips hide.
 * checkConfirm fails on text under ten characters. The picker test stops the inherited server
 * first and starts a new one at the end.
 */
package com.ixvira.ec.qa.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.R;
import com.ixvira.ec.model.FieldModel;
import com.ixvira.ec.qa.AskHelper;
import com.ixvira.ec.widget.FieldChooseDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AskRulesTest extends QaHost {

    /**
     * Builds one field row. The cached list below gives the row with id 11 a pid of 1, the id of
     * another row.
     */
    private static FieldModel field(int id, String name, int pid) {
        FieldModel f = new FieldModel();
        f.id = id;
        f.name = name;
        f.pid = pid;
        return f;
    }

    @Test
    public void thePriceShowsTheDiscountStruckOutAndTheTextNeedsTenCharacters() {
        Host.login(server, 1);
        AskActivity ask = Host.launch(AskActivity.class, new Intent());
        AskHelper helper = new AskHelper(ask, ask.findViewById(R.id.ask_parent), false);
        helper.initView();

        // With discount 8 a base of 5 becomes 5 × 8 / 10 = 4, shown as the price, while the base 5
        // is struck out beside it.
        helper.discount = 8;
        helper.changePrice(5);
        assertEquals("¥4.00", helper.priceText.getText().toString());
        assertEquals("¥5.00", helper.discountText.getText().toString());
        assertEquals(1, ((Spanned) helper.discountText.getText()).getSpans(0, 5, StrikethroughSpan.class).length);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.discount_tips).getVisibility());
        // Discount 7 gives 5 × 7 / 10 = 3.5; the half is dropped, giving ¥3.00.
        helper.discount = 7;
        helper.changePrice(5);
        assertEquals("the remainder is dropped", "¥3.00", helper.priceText.getText().toString());
        // Discount 10 leaves the price at its base, with no struck-out text and no tips.
        helper.discount = 10;
        helper.changePrice(30);
        assertEquals("¥30.00", helper.priceText.getText().toString());
        assertEquals(View.GONE, helper.discountText.getVisibility());
        assertEquals(View.GONE, ask.findViewById(R.id.discount_tips).getVisibility());

        helper.contentEdit.setText("");
        assertFalse(helper.checkConfirm());
        assertEquals("问题字数不能少于10个字", toast());
        // One character fails the same way empty text does. The sample below has eleven
        // characters, counting its final mark, and passes.
        helper.contentEdit.setText("短");
        assertFalse("ten characters at least", helper.checkConfirm());
        assertEquals("问题字数不能少于10个字", toast());
        helper.contentEdit.setText("装修后甲醛超标怎么办？");
        assertTrue(helper.checkConfirm());
    }

    @Test
    public void theFieldPickerFetchesOnlyWithoutACacheAndClosesWhenTheFetchFails() {
        // With the server down and nothing cached, the dialog must fetch, fail, show a toast and
        // finish itself.
        server.stop();
        FieldChooseDialog failed = Host.launch(FieldChooseDialog.class, new Intent());
        waitFor("the failed fetch", failed::isFinishing);
        assertEquals("获取区域失败失败", toast());

        // With a list cached, the dialog opens without a request, so the stopped server does not
        // matter here.
        ECApplication.instance.saveFieldList(Arrays.asList(field(5, "情感", 0), field(1, "法律", 0), field(11, "婚姻家庭", 1)));
        FieldChooseDialog cached = Host.launch(FieldChooseDialog.class, new Intent());
        assertEquals(View.GONE, cached.findViewById(R.id.dialog_filed_1).getVisibility());
        // Confirming right away returns the first cached entry, id 5, as the pick.
        cached.findViewById(R.id.dialog_sure).performClick();
        assertEquals(393218, shadowOf(cached).getResultCode());
        assertEquals(5, shadowOf(cached).getResultIntent().getIntExtra(FieldChooseDialog.KEY_FIELD_ID, 0));
        assertEquals("情感", shadowOf(cached).getResultIntent().getStringExtra(FieldChooseDialog.KEY_FIELD_NAME));
        // Leaves a running server in the inherited field for whatever runs next.
        server = Host.startServer();
    }
}
