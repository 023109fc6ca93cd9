/*
 * Robolectric tests of the password reset flow. From the login screen, the forgot link opens
 * ForgetPasswordActivity. Sending a code disables its button and shows a countdown. The right code
 * starts the reset screen and finishes the forgot screen. The reset screen refuses passwords that
 * differ, then returns to login, and the server then accepts the new password. The other tests
 * check that a wrong code leaves the screen open with the server's message, that the countdown
 * survives reopening, and that a countdown saved before a reboot counts as over.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.content.Intent;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest extends MineTestBase {

    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        click(open(LoginActivity.class, new Intent()), R.id.txt_forget);
        ForgetPasswordActivity forget = openStarted(ForgetPasswordActivity.class);
        // nothing is asked for before a number is typed
        assertNull(toast());
        type(forget, R.id.edit_phone, "13800000003");
        click(forget, R.id.btn_varify);
        TextView sendCode = (TextView) forget.findViewById(R.id.btn_varify);
        idleUntil(() -> !sendCode.isEnabled());
        // The button text must be digits followed by the seconds-left wording, which shows the
        // countdown has started.
        assertTrue(sendCode.getText().toString().matches("\\d+秒后重新获取"));

        type(forget, R.id.edit_varify, "123456");
        click(forget, R.id.btn_next);
        // awaitStarted returns the intent the forgot screen started, and that intent is then
        // opened as a new activity.
        Intent resetIntent = awaitStarted(ReSetPasswordActivity.class);
        assertTrue(forget.isFinishing());
        ReSetPasswordActivity reset = open(ReSetPasswordActivity.class, resetIntent);
        type(reset, R.id.edit_password, "abc123");
        type(reset, R.id.edit_repassword, "abc124");
        click(reset, R.id.btn_finish);
        // abc123 and abc124 differ in their last character, so the reset is refused.
        assertEquals("密码不匹配", toast());
        type(reset, R.id.edit_repassword, "abc123");
        click(reset, R.id.btn_finish);
        awaitStarted(LoginActivity.class);
        assertTrue(reset.isFinishing());
        // A login with the new password returning 200 proves the reset reached the server.
        assertEquals(200, loginStatus("13800000003", "abc123"));
    }

    @Test
    public void wrongCodeStaysAndTheCountdownOutlivesTheScreen() throws Exception {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent());
        type(forget, R.id.edit_phone, "13800000004");
        click(forget, R.id.btn_varify);
        idleUntil(() -> !forget.findViewById(R.id.btn_varify).isEnabled());
        type(forget, R.id.edit_varify, "111111");
        click(forget, R.id.btn_next);
        // The wrong code is refused by the server, so the test waits for its message to show as a
        // toast.
        idleUntil(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        // leaving and coming back keeps the countdown
        assertFalse(reopen(forget).findViewById(R.id.btn_varify).isEnabled());
    }

    @Test
    public void aCountdownSavedBeforeARebootIsOver() {
        countdownSavedBeforeReboot(ForgetPasswordActivity.class);
        // An enabled button means the screen treats the saved countdown as finished.
        assertTrue(open(ForgetPasswordActivity.class, new Intent()).findViewById(R.id.btn_varify).isEnabled());
    }
}
