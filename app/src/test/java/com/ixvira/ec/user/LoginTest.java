/*
 * Tests WeChat login, binding a phone, and what follows. wechatLogin drives the login screen
 * through WXEntryActivity; the tests then check which screen comes next, the result code, and the
 * user recorded on the server and in ECApplication. WXAPIFactory.signedInAccount decides which
 * account WeChat answers for, so tests change it and tearDown puts the default back. The last test
 * stops the server to check that a failed request is logged and does not crash the app.
 */
package com.ixvira.ec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.WithServer;
import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;
import com.ixvira.ec.TestECApplication;
import com.ixvira.ec.qa.widget.ChooseAnswerActivity;
import com.ixvira.ec.user.widget.BindPhoneActivity;
import com.ixvira.ec.user.widget.UserInfoActivity;
import com.ixvira.ec.user.widget.WXLoginActivity;
import com.ixvira.ec.widget.QuestionDialog;
import com.ixvira.ec.wxapi.WXEntryActivity;
import com.ixvira.hades.State;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 and 19: WeChat login, binding a phone with an SMS code, the question pop-up. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithServer {

    @After
    public void tearDown() {
        // Puts the default account back so a changed one cannot leak into the next test.
        WXAPIFactory.signedInAccount = "wechat-user";
    }

    /** Taps login on the screen the intent opens; WeChat answers through WXEntryActivity. */
    private WXLoginActivity wechatLogin(Intent loginIntent) {
        // The controller is kept so the screen can be paused and resumed once WeChat has answered.
        ActivityController<WXLoginActivity> controller = Robolectric.buildActivity(WXLoginActivity.class, loginIntent).setup();
        WXLoginActivity login = controller.get();
        login.findViewById(R.id.login_in).performClick();
        // The button is disabled while login is under way, so a second tap cannot start another.
        assertFalse(login.findViewById(R.id.login_in).isEnabled());
        // Launching the intent the screen started for WXEntryActivity leaves an auth code in
        // CacheHelper.
        Host.launch(WXEntryActivity.class, Host.next(login, WXEntryActivity.class));
        assertNotNull(CacheHelper.instance.getWxAuthCode());
        // Pausing and resuming the login screen makes it use the stored code, which is cleared by
        // then.
        controller.pause().resume();
        assertNull(CacheHelper.instance.getWxAuthCode());
        return login;
    }

    @Test
    public void aNewUserGoesOnToBindAPhoneAndAKnownUserComesBackToTheMineTab() {
        // The main screen is opened on its mine tab, and tapping the user row starts the login
        // screen.
        MainActivity main = Screens.mineTab();
        TextView nick = (TextView) main.findViewById(R.id.user_nick);
        assertEquals("登录／注册", nick.getText().toString());
        Intent loginIntent = Screens.click(main, main.findViewById(R.id.user_layout), WXLoginActivity.class);

        WXLoginActivity login = wechatLogin(loginIntent);
        // An account the server did not know makes the login screen go on to BindPhoneActivity.
        Host.waitFor("the bind screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bind = Host.next(login, BindPhoneActivity.class);
        // The newest server user is the account just created, and its id is now the app's
        // logged-in user.
        State.User created = server.state().users.get(server.state().users.size() - 1);
        assertEquals("wechat-user", created.account);
        assertEquals(created.id, ECApplication.instance.userMeta.userId);
        // Cancelling the bind screen still finishes login with result code 16386; passing that
        // code to the main screen makes it show the new account's name.
        shadowOf(login).receiveResult(bind, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
        assertEquals(16386, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(loginIntent, 16386, null);
        assertEquals("wechat-user", nick.getText().toString());

        // After logging out, WeChat answers for an account the server already has: login finishes
        // with no bind screen, and the app's session id maps to user 1 on the server.
        ECApplication.instance.removeUser();
        WXAPIFactory.signedInAccount = "wx-liming";
        loginIntent = Screens.click(main, main.findViewById(R.id.user_layout), WXLoginActivity.class);
        WXLoginActivity known = wechatLogin(loginIntent);
        Host.waitFor("the login screen closed", known::isFinishing);
        assertEquals(16386, shadowOf(known).getResultCode());
        assertNull(shadowOf(known).getNextStartedActivity());
        assertEquals(1, ECApplication.instance.userMeta.userId);
        assertEquals(Integer.valueOf(1), server.state().sessions.get(ECApplication.instance.userMeta.sid));
        shadowOf(main).receiveResult(loginIntent, 16386, null);
        // The main screen shows the known user's nickname, and no background thread crashed.
        assertEquals("李明", nick.getText().toString());
        assertTrue(TestECApplication.crashes.isEmpty());
    }

    @Test
    public void bindingAPhoneTakesTheTextedCodeThenOffersTheNewestQuestion() {
        // User 9 has no phone yet, so the info screen's phone row shows its unset text.
        Host.login(server, 9);
        MainActivity main = Host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        UserInfoActivity info = Host.launch(UserInfoActivity.class, new Intent());
        TextView phoneRow = (TextView) info.findViewById(R.id.text_phone);
        assertEquals("未设置", phoneRow.getText().toString());
        Intent bindIntent = Screens.click(info, info.findViewById(R.id.bind_phone), BindPhoneActivity.class);
        BindPhoneActivity bind = Host.launch(BindPhoneActivity.class, bindIntent);
        EditText phone = (EditText) bind.findViewById(R.id.phone_text);
        EditText code = (EditText) bind.findViewById(R.id.code_text);
        Button send = (Button) bind.findViewById(R.id.valid_btn);

        // Ten digits leave the send button disabled; eleven enable it.
        phone.setText("1390000000");
        assertFalse(send.isEnabled());
        phone.setText("13900000009");
        assertTrue(send.isEnabled());
        // A tap toasts success, puts a 60-second countdown on the button and disables it; the
        // server keeps the code under the phone number.
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isEnabled());
        Host.waitFor("the code texted", () -> server.state().vCodes.containsKey("13900000009"));
        String sent = server.state().vCodes.get("13900000009");

        // The wrong code is chosen so it always differs from the sent one, so the refusal path
        // runs whatever code was sent.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        assertTrue(bind.findViewById(R.id.confirm_bind).isEnabled());
        bind.findViewById(R.id.confirm_bind).performClick();
        Host.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code toasts an error and leaves the screen open.
        assertFalse(bind.isFinishing());

        // With the sent code, the screen finishes with RESULT_OK and the server stores the phone
        // on user 9.
        code.setText(sent);
        bind.findViewById(R.id.confirm_bind).performClick();
        Host.waitFor("the phone bound", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13900000009", server.state().user(9).phone);
        assertEquals(9, server.state().question(1019).authorId);
        // After binding, a QuestionDialog offers question 1015, and its button opens
        // ChooseAnswerActivity for that id.
        Host.waitFor("the question pop-up", () -> ShadowDialog.getLatestDialog() instanceof QuestionDialog);
        Dialog pop = ShadowDialog.getLatestDialog();
        String offer = ((TextView) pop.findViewById(R.id.que_name)).getText().toString();
        assertTrue(offer, offer.startsWith("您提的问题《" + server.state().question(1015).title + "》行家正在努力回答"));
        pop.findViewById(R.id.go_ques).performClick();
        assertEquals(1015L, Host.next(main, ChooseAnswerActivity.class).getLongExtra("id", 0));

        // Passing RESULT_OK back to the info screen updates its phone row, and the app's userMeta
        // holds the phone.
        shadowOf(info).receiveResult(bindIntent, Activity.RESULT_OK, null);
        assertEquals("13900000009", phoneRow.getText().toString());
        assertEquals("13900000009", ECApplication.instance.userMeta.phone);
    }

    @Test
    public void aRefusedLoginClosesItsDialogAndACodeSentWhileOfflineDoesNotCrash() {
        // After the server refuses the code and the error toast shows, the button is enabled again
        // and the latest dialog is no longer showing.
        WXAPIFactory.signedInAccount = ""; // WeChat answers with a code the server refuses
        WXLoginActivity login = wechatLogin(new Intent());
        Host.waitFor("the refusal", () -> "登录出错:授权码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.login_in).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server stopped, the code request fails.
        server.stop();
        // The log count is taken first so that only new "Observer" entries end the wait; the wait
        // also ends on a crash, which must not happen.
        int failed = ShadowLog.getLogsForTag("Observer").size();
        BindPhoneActivity bind = Host.launch(BindPhoneActivity.class, new Intent());
        ((EditText) bind.findViewById(R.id.phone_text)).setText("13900000009");
        bind.findViewById(R.id.valid_btn).performClick();
        Host.waitFor("the request ended", () -> ShadowLog.getLogsForTag("Observer").size() > failed
                || !TestECApplication.crashes.isEmpty());
        assertTrue(TestECApplication.crashes.isEmpty());
    }
}
