/*
 * Robolectric tests of the login screen through MineTestBase helpers. A correct account and
 * password store the user in UserStorage and finish the screen. Empty fields and a wrong password
 * give toasts, disable the button while the request runs, and leave nothing stored. Each link
 * starts its own screen or closes the login.
 */
package b2b.wine9.com.wineb2b.view.main;

import android.content.Intent;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.register.BindPhoneActivity;
import b2b.wine9.com.wineb2b.view.register.ForgetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends MineTestBase {

    private LoginActivity openLogin() {
        return open(LoginActivity.class, new Intent());
    }

    @Test
    public void loginStoresTheUserAndCloses() throws Exception {
        LoginActivity login = openLogin();
        // The account is typed with spaces around it and still logs in, so it is trimmed before
        // being sent.
        type(login, R.id.account_edit, " 13800000002 ");
        type(login, R.id.password_edit, "123456");
        click(login, R.id.loginBtn);
        idleUntil(login::isFinishing);

        assertTrue(login.isFinishing());
        // The stored user is the record the server returned for this account, user 2.
        assertEquals(2, UserStorage.loadUser().getUser_id());
        assertEquals("李记烟酒店", UserStorage.loadUser().getUser_name());
    }

    @Test
    public void emptyFieldsAndWrongPassword() throws Exception {
        LoginActivity login = openLogin();
        TextView button = (TextView) login.findViewById(R.id.loginBtn);
        click(login, R.id.loginBtn);
        assertEquals("请输入账号", toast());
        type(login, R.id.account_edit, "13800000001");
        // A password of only spaces is treated as empty.
        type(login, R.id.password_edit, "  ");
        click(login, R.id.loginBtn);
        assertEquals("请输入密码", toast());

        // the server's message, and the button comes back for another try
        type(login, R.id.password_edit, "654321");
        click(login, R.id.loginBtn);
        // The button is disabled while the request is out, then re-enabled with its label restored
        // once the error comes back.
        assertFalse(button.isEnabled());
        idleUntil(button::isEnabled);
        assertEquals("密码错误", toast());
        assertEquals("登录", button.getText().toString());
        // A failed login leaves no stored user.
        assertNull(UserStorage.loadUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void linksLeadToTheirScreens() {
        LoginActivity login = openLogin();
        click(login, R.id.txt_register);
        // Register opens binding with isInvite false; the default of true means a missing extra
        // would fail this check.
        assertFalse(started(BindPhoneActivity.class).getBooleanExtra("isInvite", true));
        click(login, R.id.txt_forget);
        started(ForgetPasswordActivity.class);
        click(login, R.id.invite);
        started(InviteLoginActivity.class);
        click(login, R.id.closebtn);
        // The close button finishes the login screen.
        assertTrue(login.isFinishing());
    }
}
