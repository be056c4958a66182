package com.jalrivia.car.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.SharepreferenceUserInfo;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.activity.SettingActivity;
import com.jalnelia.template.activity.WelcomeActivity;
import com.jalnelia.template.fragment.MainFragment;
import com.jalnelia.template.fragment.MineMainFragment;
import com.jalnelia.template.user.ForgetPasswordActivity;
import com.jalnelia.template.user.LoginActivity;
import com.jalnelia.template.user.RegisterActivity;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import org.junit.Test;

/** Session jobs: start with stored credentials, log in, register, reset, log out. */
public class AccountTest extends AppTest {

    /** The SMS code the server logged for phone and xtype, or null. */
    static String code(String phone, String xtype) {
        // For phone P and xtype register, the prefix ends with (register): and the rest of the
        // line is the code. The last matching line wins, so a resent code replaces an earlier one.
        String prefix = "[backend] code for " + phone + " (" + xtype + "): ";
        String code = null;
        for (String line : AppDriver.server().log()) {
            if (line.startsWith(prefix)) {
                code = line.substring(prefix.length());
            }
        }
        return code;
    }

    static String waitForCode(AppDriver app, String phone, String xtype) {
        // Polls until a code appears, then reads the log again; the second read can return a newer
        // code than the one that ended the wait.
        assertTrue("no code logged", app.waitFor(() -> code(phone, xtype) != null, 10000));
        return code(phone, xtype);
    }

    private void waitForToast(String text) {
        // Polled for up to 10 s because these toasts follow a server reply; if the toast never
        // matches, the message names the last one seen.
        assertTrue("toast " + text + ", saw " + AppDriver.toast(),
                app.waitFor(() -> text.equals(AppDriver.toast()), 10000));
    }

    /** From the start, as a guest: Mine tab → LoginActivity. */
    private void openLogin() {
        app.start(WelcomeActivity.class);
        app.waitForActivity(MainActivity.class, 10000);
        app.click("bottom_menu_layout[3]");
        app.waitForActivity(LoginActivity.class, 2000);
    }

    @Test
    public void storedCredentialsLogInAtStart() {
        String phone = AppDriver.newPhone();
        app.startLoggedIn(phone, "abc123");
        assertEquals(AppDriver.accountId(phone),
                APIConnection.user_info.optString("account_id"));
        assertTrue(MyApplication.imagePah.endsWith("/download?fid="));
    }

    @Test
    public void refusedStoredLoginStillEndsOnMain() {
        String phone = AppDriver.account(AppDriver.newPhone(), "abc123");
        // The account's password is abc123 but the saved one differs, so the automatic login at
        // start is refused.
        AppDriver.storeCredentials(phone, "wrong1");
        app.start(WelcomeActivity.class);
        MainActivity main = app.waitForActivity(MainActivity.class, 8000);
        assertFalse(APIConnection.is_logged_in());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof MainFragment);
    }

    @Test
    public void loginSavesCredentialsAndOpensMain() {
        String phone = AppDriver.account(AppDriver.newPhone(), "abc123");
        openLogin();
        app.type("login_username", phone);
        app.type("login_password", "abc123");
        app.click("login_confirm");
        app.waitForActivity(MainActivity.class, 10000);
        assertTrue(APIConnection.is_logged_in());
        assertEquals(phone, SharepreferenceUserInfo.getValue(AppDriver.app(), "Account", "Uname"));
        assertEquals("abc123", SharepreferenceUserInfo.getValue(AppDriver.app(), "Account", "Passwd"));
    }

    @Test
    public void loginRefusesEmptyInvalidAndWrong() {
        String phone = AppDriver.account(AppDriver.newPhone(), "abc123");
        openLogin();
        app.click("login_confirm");
        // These first two refusals come from the form's own checks before any request, so the
        // toast is asserted without waiting.
        assertEquals("输入不能为空", AppDriver.toast());
        app.type("login_username", "12345678901");
        app.type("login_password", "abc123");
        app.click("login_confirm");
        assertEquals("该手机号码无效", AppDriver.toast());
        app.type("login_username", phone);
        app.type("login_password", "abc124");
        app.click("login_confirm");
        waitForToast("用户名或密码错误");
        assertTrue(app.current() instanceof LoginActivity);
        assertFalse(APIConnection.is_logged_in());
        // A refused login leaves no stored credentials.
        assertNull(SharepreferenceUserInfo.getValue(AppDriver.app(), "Account", "Uname"));
    }

    @Test
    public void registerWithSmsCodeLogsTheNewUserIn() {
        String phone = AppDriver.newPhone();
        openLogin();
        app.click("login_register");
        app.waitForActivity(RegisterActivity.class, 2000);
        app.type("register_phone", phone);
        app.click("register_get_code");
        // The code is read from the server log before the send-success toast is checked; both come
        // from the same request.
        String code = waitForCode(app, phone, "register");
        waitForToast("验证码发送成功");
        app.type("register_code", code);
        app.type("register_password", "pass_01");
        app.type("register_username", "小王");
        app.click("register_btn");
        waitForToast("注册成功");
        assertTrue(app.waitFor(APIConnection::is_logged_in, 10000));
        // The register form's username field becomes the stored account's display name.
        assertEquals("小王", AppDriver.store().byPhone(phone).displayName());
        assertEquals(AppDriver.accountId(phone), APIConnection.user_info.optString("account_id"));
        app.waitForActivity(MainActivity.class, 10000);
        assertEquals(phone, SharepreferenceUserInfo.getValue(AppDriver.app(), "Account", "Uname"));
        assertEquals("pass_01", SharepreferenceUserInfo.getValue(AppDriver.app(), "Account", "Passwd"));
    }

    /** Opened without an action, the reset screen registers: its second field is the user's name. */
    @Test
    public void theResetScreenOpenedWithoutAnActionRegisters() {
        String phone = AppDriver.newPhone();
        app.start(ForgetPasswordActivity.class);
        app.type("register_phone", phone);
        app.click("register_get_code");
        app.type("register_code", waitForCode(app, phone, "register"));
        app.type("register_password", "pass_01");
        app.type("register_username", "小王");
        app.click("register_btn");
        waitForToast("注册成功");
        assertEquals("小王", AppDriver.store().byPhone(phone).displayName());
        // the screen logs the new user in on its way out
        assertTrue(app.waitFor(APIConnection::is_logged_in, 10000));
    }

    @Test
    public void registerRefusesBadFormAndWrongCode() {
        String phone = AppDriver.newPhone();
        openLogin();
        app.click("login_register");
        app.waitForActivity(RegisterActivity.class, 2000);
        app.click("register_get_code");
        assertEquals("请输入手机号码!", AppDriver.toast());
        app.type("register_username", "小李");
        app.click("register_btn");
        assertEquals("输入不能为空", AppDriver.toast());
        app.type("register_phone", "23800001111");
        app.type("register_code", "123456");
        app.type("register_password", "pass_01");
        app.click("register_btn");
        assertEquals("该手机号码无效", AppDriver.toast());
        app.type("register_phone", phone);
        // A space and '!' fall outside the allowed characters, so this refusal is also local.
        app.type("register_password", "pa ss!");
        app.click("register_btn");
        assertEquals("密码只能为6-15位数字、 字母、下划线", AppDriver.toast());
        app.click("register_get_code");
        String code = waitForCode(app, phone, "register");
        // Picks a six-digit code that surely differs from the one sent: 000000, unless that was
        // the sent code, in which case 000001.
        app.type("register_code", code.equals("000000") ? "000001" : "000000");
        app.type("register_password", "pass_01");
        app.click("register_btn");
        waitForToast("验证码错误或已过期");
        assertNull(AppDriver.store().byPhone(phone));
        assertTrue(app.current() instanceof RegisterActivity);
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        String phone = AppDriver.account(AppDriver.newPhone(), "old_pw1");
        openLogin();
        app.click("login_reset");
        app.waitForActivity(ForgetPasswordActivity.class, 2000);
        app.type("register_phone", phone);
        app.click("register_get_code");
        // The reset screen's code request is logged with xtype register as well, the same as
        // registration.
        String code = waitForCode(app, phone, "register");
        app.type("register_code", code);
        app.type("register_password", "new_pw1");
        // On the reset screen the register_username field holds the password confirmation; a
        // mismatch is refused before any request.
        app.type("register_username", "new_pw2");
        app.click("register_btn");
        assertEquals("密码和确认密码不一致", AppDriver.toast());
        app.type("register_username", "new_pw1");
        app.click("register_btn");
        waitForToast("密码修改成功");
        app.waitForActivity(LoginActivity.class, 2000);
        app.type("login_username", phone);
        // The old password must now fail and the new one succeed.
        app.type("login_password", "old_pw1");
        app.click("login_confirm");
        waitForToast("用户名或密码错误");
        app.type("login_password", "new_pw1");
        app.click("login_confirm");
        app.waitForActivity(MainActivity.class, 10000);
        assertTrue(APIConnection.is_logged_in());
    }

    @Test
    public void logoutOpensLoginAndMainReturnsToHome() {
        MainActivity main = app.startLoggedIn(AppDriver.newPhone(), "abc123");
        app.click("bottom_menu_layout[3]");
        assertNotNull(app.find("shiming"));
        app.click("iv_right");
        app.waitForActivity(SettingActivity.class, 2000);
        app.click("log_out");
        app.waitForActivity(LoginActivity.class, 2000);
        assertFalse(APIConnection.is_logged_in());
        assertNull(SharepreferenceUserInfo.getValue(AppDriver.app(), "Account", "Uname"));
        assertNull(SharepreferenceUserInfo.getValue(AppDriver.app(), "Account", "Passwd"));
        // Of the home and Mine fragments in MainActivity, only the home one may be visible after
        // logout. For each, visibility must equal being a MainFragment, and the class name labels
        // a failing assertion.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment || f instanceof MineMainFragment) {
                assertEquals(f.getClass().getSimpleName(), f instanceof MainFragment, !f.isHidden());
            }
        }
    }
}
