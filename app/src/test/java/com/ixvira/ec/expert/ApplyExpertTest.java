/*
 * Drives the expert application through Robolectric against a fresh test server for each test. The
 * splash screen caches the field list, the gate activity decides where to send the user, and the
 * form collects fields and then personal details; the server's state is then read back to check
 * what was stored. The first test follows one application through the pending, refused and
 * approved statuses, changing the status directly in server state between gate visits. The second
 * test checks when the form's submit button is enabled, including that only a phone number other
 * than the account's own needs a code, and that the server rejects a wrong code.
 */
package com.ixvira.ec.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.WithServer;
import com.ixvira.ec.R;
import com.ixvira.ec.SplashActivity;
import com.ixvira.ec.expert.widget.ApplyInfoActivity;
import com.ixvira.ec.expert.widget.ApplyWaitActivity;
import com.ixvira.ec.expert.widget.ExpertCenterActivity;
import com.ixvira.hades.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 12: applying to be an expert, and the rules of the form's phone and code. */
@RunWith(RobolectricTestRunner.class)
public class ApplyExpertTest extends WithServer {


    /**
     * NATIVE graphics mode makes measureText return real widths, which the cut-off check below
     * depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as a device does
    public void applyWithSmsCodeWaitsThenRefusedReopensTheFormThenApprovedOpensTheCentre() {
        // User 9 has no phone on record, so any number entered later counts as new and needs a
        // code.
        Host.login(server, 9); // 小雨, no phone yet
        ApplyInfoActivity form = startForm();
        ViewGroup row0 = (ViewGroup) form.findViewById(R.id.field_layout0);
        ViewGroup row1 = (ViewGroup) form.findViewById(R.id.field_layout1);
        assertEquals(Arrays.asList("法律", "劳动纠纷", "健康", "心理", "职场"),
                Arrays.asList(text(row0, 0), text(row0, 1), text(row1, 0), text(row1, 1), text(row1, 2)));
        // Every field's tag lies whole on the screen, so each can be tapped.
        int tags = 0;
        // The four row ids hold every field tag, and tags counts them so the check after the loop
        // can compare the total with the server's field list.
        for (int id : new int[] {R.id.field_layout0, R.id.field_layout1, R.id.field_layout2, R.id.field_layout3}) {
            ViewGroup row = (ViewGroup) form.findViewById(id);
            for (int i = 0; i < row.getChildCount(); i++, tags++) {
                TextView tag = (TextView) row.getChildAt(i);
                // A tag passes if it starts at or after the row's left edge, ends within the row's
                // width, and is at least as wide as its padding plus its measured text; for
                // example, padding of 10 on each side and text measuring 48 needs a width of at
                // least 68.
                assertTrue(tag.getText() + " cut", tag.getLeft() >= 0 && tag.getRight() <= row.getWidth()
                        && tag.getWidth() >= tag.getPaddingLeft() + tag.getPaint().measureText(tag.getText().toString()) + tag.getPaddingRight());
            }
        }
        // Every field the server returned got exactly one tag somewhere in the four rows.
        assertEquals(server.state().fields.size(), tags);
        View next = form.findViewById(R.id.next_step);
        assertFalse(next.isEnabled());
        // One pick in each of two rows enables next; the two picks must map to field ids 1 and 22,
        // which are checked against the stored application further down.
        row0.getChildAt(0).performClick();
        row1.getChildAt(1).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        // The details step lives in the same activity, so the test polls until its name box is
        // shown rather than waiting for a new screen.
        Host.waitFor("the info step", () -> form.findViewById(R.id.name_edit).isShown());
        assertEquals("填写基本信息", form.getTitle().toString());

        fill(form, R.id.name_edit, "小雨");
        fill(form, R.id.title_edit, "执业律师");
        fill(form, R.id.desc_edit, "十年合同纠纷经验");
        fill(form, R.id.phone_edit, "13900000099");
        View confirm = form.findViewById(R.id.confirm_btn);
        assertFalse("a new phone needs its code", confirm.isEnabled());
        form.findViewById(R.id.get_code).performClick();
        // The toast is checked straight after the click, but the server may not have stored the
        // code yet, hence the wait that follows.
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The stand-in keeps a code only for a request whose "secret" header checks out.
        Host.waitFor("the code sent", () -> server.state().vCodes.containsKey("13900000099"));
        // Reading the issued code from server state lets the test enter it without knowing it in
        // advance.
        fill(form, R.id.code_edit, server.state().vCodes.get("13900000099"));
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        Host.waitFor("the application sent", form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        State.Expert applied = server.state().expertOfUser(9);
        // Status 0 is the pending state that the gate shows next; the later sections set -100 for
        // refused and 1 for approved.
        assertEquals(0, applied.status);
        assertEquals("执业律师", applied.title);
        assertEquals(new java.util.TreeSet<>(Arrays.asList(1, 22)), new java.util.TreeSet<>(applied.fields));
        // The new number is also saved on the user record, not only on the application.
        assertEquals("13900000099", server.state().user(9).phone);

        // Pending: the gate stays and shows when it was sent.
        ApplyWaitActivity gate = Host.launch(ApplyWaitActivity.class, gateIntent());
        // A filled apply_time means the gate has loaded the pending application.
        Host.waitFor("the pending application", () -> ((TextView) gate.findViewById(R.id.apply_time)).length() > 0);
        assertFalse(gate.isFinishing());
        // While the application is pending, the gate neither closes nor starts another screen.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertEquals("您的申请已提交，我们会在3个工作日内完成审核",
                ((TextView) gate.findViewById(R.id.apply_tips_text)).getText().toString());

        // Refused: the form again, filled with what was sent.
        server.state().setExpertStatus(9, -100);
        ApplyInfoActivity again = Host.launch(ApplyInfoActivity.class, routeFromGate());
        assertEquals("执业律师", ((EditText) again.findViewById(R.id.title_edit)).getText().toString());
        // The refused form comes back with its fields already picked, so next is enabled straight
        // away.
        assertTrue(again.findViewById(R.id.next_step).isEnabled());

        // Approved by the operator: the gate opens the centre.
        server.state().setExpertStatus(9, 1);
        // Once approved, the gate's route leads to the centre instead of the form.
        Intent centre = routeFromGate();
        assertEquals(ExpertCenterActivity.class.getName(), centre.getComponent().getClassName());
        Activity shown = Host.launch(ExpertCenterActivity.class, centre);
        Host.waitFor("the centre", () -> ((TextView) shown.findViewById(R.id.center_title)).getText().toString().equals("执业律师"));
        // Only native-library crashes are tolerated; see assertNoAppCrash.
        ExpertCenterTest.assertNoAppCrash();
    }

    @Test
    public void theFormAsksACodeOnlyForAnotherPhoneAndTheServerChecksIt() {
        // User 1 already has a phone on record, so the form fills it in and hides the code box.
        Host.login(server, 1); // 李明, phone 13800000001
        ApplyInfoActivity form = startForm();
        ((ViewGroup) form.findViewById(R.id.field_layout0)).getChildAt(0).performClick();
        form.findViewById(R.id.next_step).performClick();
        View code = form.findViewById(R.id.code_edit), getCode = form.findViewById(R.id.get_code);
        View confirm = form.findViewById(R.id.confirm_btn);
        assertEquals("13800000001", ((EditText) form.findViewById(R.id.phone_edit)).getText().toString());
        assertEquals(View.GONE, code.getVisibility());
        fill(form, R.id.name_edit, "李");
        fill(form, R.id.title_edit, "工程师");
        fill(form, R.id.desc_edit, "写代码十年");
        // A one-character name is under the two-character minimum.
        assertFalse("name under 2", confirm.isEnabled());
        fill(form, R.id.name_edit, "李明");
        // A two-character name, a five-character intro and the account's own phone are enough to
        // submit, with no code.
        assertTrue("own phone, no code", confirm.isEnabled());
        fill(form, R.id.desc_edit, "写代码");
        // A three-character intro is under the five-character minimum.
        assertFalse("intro under 5", confirm.isEnabled());
        fill(form, R.id.desc_edit, "写代码十年");

        // Seven digits do not make a full phone number, so neither get-code nor confirm is
        // enabled.
        fill(form, R.id.phone_edit, "1380000");
        assertFalse("no phone", getCode.isEnabled());
        assertFalse(confirm.isEnabled());
        // A complete eleven-digit number that differs from the stored one shows the code box and
        // enables get-code.
        fill(form, R.id.phone_edit, "13811112222");
        assertTrue(getCode.isEnabled());
        assertEquals(View.VISIBLE, code.getVisibility());
        assertFalse("another phone needs a code", confirm.isEnabled());
        // A code has to be six digits; five keeps confirm disabled.
        fill(form, R.id.code_edit, "12345");
        assertFalse("code under 6", confirm.isEnabled());
        fill(form, R.id.code_edit, "123456");
        assertTrue(confirm.isEnabled());
        // No code was ever requested for this number, so the server refuses the submission; the
        // form stays open and no expert record is created.
        confirm.performClick();
        Host.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertNull(server.state().expertOfUser(1));

        // Switching back to the account's own number hides the code box and lifts the code
        // requirement again.
        fill(form, R.id.phone_edit, "13800000001");
        assertEquals(View.GONE, code.getVisibility());
        assertTrue(confirm.isEnabled());
    }

    /** The app's start caches the field list the form's tags come from; the gate opens the form. */
    private static ApplyInfoActivity startForm() {
        // Launching the splash screen with ACTION_MAIN triggers the fetch that fills the field
        // cache; the form cannot build its tags until the cache is non-empty.
        Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.waitFor("the field cache", () -> !ECApplication.instance.getFieldList().isEmpty());
        return Host.launch(ApplyInfoActivity.class, routeFromGate());
    }

    private static Intent gateIntent() {
        // Desc type 0 is the gate used when applying; the edit flow in ExpertCenterTest opens it
        // with type 1.
        return new Intent(ECApplication.instance, ApplyWaitActivity.class).putExtra("desc_type", 0);
    }

    /** Opens the gate as the mine tab does and returns where it sends the user. */
    private static Intent routeFromGate() {
        // The gate is left to finish by itself, and the Intent it started is returned without
        // being launched; getNextStartedActivity also consumes that Intent.
        Activity gate = Host.launch(ApplyWaitActivity.class, gateIntent());
        Host.waitFor("the gate's answer", gate::isFinishing);
        return shadowOf(gate).getNextStartedActivity();
    }

    /**
     * Assumes every child of a field row is a TextView, as the tag check also does.
     */
    private static String text(ViewGroup row, int i) {
        return ((TextView) row.getChildAt(i)).getText().toString();
    }

    /**
     * setText fires the field's text watchers synchronously, so the enabled state can be asserted
     * on the very next line.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
