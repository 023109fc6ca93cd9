/*
 * Robolectric tests of sign-up. The login screen's register link opens BindPhoneActivity, where a
 * phone number leads on to SetPasswordActivity. That screen sends a code as it opens. The code
 * plus a matching password creates the account, and SetUserLevelActivity then asks the buyer to
 * choose a shop level before the main screen opens. The tests check the stored and server-side
 * level and that login works. Another test checks that a countdown saved before a reboot does not
 * block a new code. The last one walks the phone and password checks in the order the screens
 * apply them.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends MineTestBase {

    /**
     * The helper goes from login to the bind screen, submits the number, and opens the
     * set-password screen from the intent that was started.
     */
    private SetPasswordActivity bindPhone(String phone) throws Exception {
        click(open(LoginActivity.class, new Intent()), R.id.txt_register);
        BindPhoneActivity bind = openStarted(BindPhoneActivity.class);
        type(bind, R.id.edit_phone, phone);
        click(bind, R.id.btn_next);
        return open(SetPasswordActivity.class, awaitStarted(SetPasswordActivity.class));
    }

    @Test
    public void registerWithCodeAndPasswordThenChooseTheLevel() throws Exception {
        SetPasswordActivity setPassword = bindPhone("13900000001");
        // the code goes out as the screen opens, and the countdown runs
        TextView sendCode = (TextView) setPassword.findViewById(R.id.btn_varify);
        // No click is needed, because the code goes out when the screen opens.
        idleUntil(() -> !sendCode.isEnabled());
        assertTrue(sendCode.getText().toString().matches("\\d+秒后重新获取"));
        assertEquals("13900000001", text(setPassword, R.id.txt_phone));

        type(setPassword, R.id.edit_varify, "123456");
        type(setPassword, R.id.edit_password, "abc123");
        type(setPassword, R.id.edit_repassword, "abc123");
        click(setPassword, R.id.btn_finish);
        SetUserLevelActivity level = open(SetUserLevelActivity.class, awaitStarted(SetUserLevelActivity.class));
        // The user is stored locally as soon as the password step succeeds, before a level is
        // chosen.
        assertEquals("13900000001", UserStorage.loadUser().getPhone_mob());

        click(level, R.id.lay_small);
        // Choosing the small shop asks for confirmation first; after it the main screen opens.
        confirm(awaitAlert());
        awaitStarted(MainActivity.class);
        // The small shop is level 2, both locally and for the server's record of the same user id.
        assertEquals(2, UserStorage.loadUser().getWine_user_level());
        assertEquals(2, serverUser(UserStorage.getUserId()).getWine_user_level());
        assertEquals(200, loginStatus("13900000001", "abc123"));
    }

    @Test
    public void aCountdownSavedBeforeARebootIsOverAndACodeGoesOut() throws Exception {
        countdownSavedBeforeReboot(SetPasswordActivity.class);
        // as SetPasswordActivity.start builds it
        SetPasswordActivity setPassword = open(SetPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SetPasswordActivity.class).putExtra("phone", "13900000003").putExtra("isInvite", false));
        TextView sendCode = (TextView) setPassword.findViewById(R.id.btn_varify);
        idleUntil(() -> !sendCode.isEnabled());
        // The two-digit pattern starting with 8 or 9 accepts 80 to 99 seconds left, a countdown
        // that began only just now.
        assertTrue(sendCode.getText().toString().matches("[89]\\d秒后重新获取"));
    }

    @Test
    public void phoneAndPasswordChecks() throws Exception {
        click(open(LoginActivity.class, new Intent()), R.id.txt_register);
        BindPhoneActivity bind = openStarted(BindPhoneActivity.class);
        // A seven-digit number fails the phone check with a toast.
        type(bind, R.id.edit_phone, "1380000");
        click(bind, R.id.btn_next);
        assertEquals("请输入正确的手机号码", toast());
        // a number already taken offers the login instead
        type(bind, R.id.edit_phone, "13800000001");
        click(bind, R.id.btn_next);
        AlertDialog taken = awaitAlert();
        assertEquals("当前手机号码已注册，您可以直接登录", message(taken));
        confirm(taken);
        // Confirming the dialog starts the login screen and finishes the bind screen.
        started(LoginActivity.class);
        assertTrue(bind.isFinishing());

        SetPasswordActivity setPassword = bindPhone("13900000002");
        // The set-password screen checks in order: the code, then the password length, then
        // whether the two entries match.
        click(setPassword, R.id.btn_finish);
        assertEquals("请输入验证码", toast());
        type(setPassword, R.id.edit_varify, "654321");
        type(setPassword, R.id.edit_password, "abc12");
        // abc12 has 5 characters, one short of the 6 to 20 allowed.
        click(setPassword, R.id.btn_finish);
        assertEquals("密码长度为6-20位", toast());
        type(setPassword, R.id.edit_password, "abc123");
        type(setPassword, R.id.edit_repassword, "abc124");
        click(setPassword, R.id.btn_finish);
        assertEquals("两次输入的密码不一致", toast());
        // a wrong code: the server's message, nobody stored
        type(setPassword, R.id.edit_repassword, "abc123");
        click(setPassword, R.id.btn_finish);
        // The server rejects code 654321, and its message shows as a toast.
        idleUntil(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        // After the refusal no user is stored and the screen stays open, so the user can retry.
        assertNull(UserStorage.loadUser());
        assertFalse(setPassword.isFinishing());
    }
}
