/*
 * Robolectric tests of the invite-code entry, built on MineTestBase helpers such as open, type,
 * click, menu and the awaitStarted/awaitAlert waits. A valid code moves on to phone binding with
 * the code and an isInvite flag, and the invite screen finishes. Registration then runs through
 * password setting to a welcome dialog and the main screen, and the stored user ends up with the
 * invite's level and verify status. A blank code is refused on the device and an unknown one by
 * the server, and in both cases the screen stays open.
 */
package b2b.wine9.com.wineb2b.view.main;

import android.app.AlertDialog;
import android.content.Intent;

import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.register.BindPhoneActivity;
import b2b.wine9.com.wineb2b.view.register.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InviteLoginActivityTest extends MineTestBase {

    @Test
    public void inviteCodeGoesOnToRegisterWithIt() throws Exception {
        // Reaches the invite screen through the login screen's invite link, then opens the
        // activity that link started.
        click(open(LoginActivity.class, new Intent()), R.id.invite);
        InviteLoginActivity invite = openStarted(InviteLoginActivity.class);
        type(invite, R.id.edit_phone, "WINE8888");
        menu(invite, R.id.action_invite_next);
        Intent bindIntent = awaitStarted(BindPhoneActivity.class);
        // The bind intent carries isInvite true and the typed code, and the invite screen finishes
        // as binding starts.
        assertTrue(bindIntent.getBooleanExtra("isInvite", false));
        assertEquals("WINE8888", bindIntent.getStringExtra("invite"));
        assertTrue(invite.isFinishing());

        BindPhoneActivity bind = open(BindPhoneActivity.class, bindIntent);
        type(bind, R.id.edit_phone, "13900000003");
        click(bind, R.id.btn_next);
        // The set-password screen is built from the intent that binding started, so its extras
        // carry over as they do in the app.
        SetPasswordActivity setPassword = open(SetPasswordActivity.class, awaitStarted(SetPasswordActivity.class));
        type(setPassword, R.id.edit_varify, "123456");
        type(setPassword, R.id.edit_password, "abc123");
        type(setPassword, R.id.edit_repassword, "abc123");
        click(setPassword, R.id.btn_finish);
        // the invite's level comes with the new account: no level to choose, a welcome instead
        AlertDialog welcome = awaitAlert();
        assertEquals("注册成功，欢迎使用！", message(welcome));
        confirm(welcome);
        started(MainActivity.class);
        User user = UserStorage.loadUser();
        assertEquals("13900000003", user.getPhone_mob());
        // Level 1 and verify status 2 come with the invite rather than from a choice made during
        // registration.
        assertEquals(1, user.getWine_user_level());
        assertEquals(2, user.getWine_user_verify_status());
    }

    @Test
    public void emptyOrUnknownCodeStays() throws Exception {
        InviteLoginActivity invite = open(InviteLoginActivity.class, new Intent());
        // A field of only spaces counts as empty, so the code is trimmed before the check.
        type(invite, R.id.edit_phone, "  ");
        menu(invite, R.id.action_invite_next);
        assertEquals("邀请码不能为空", toast());
        type(invite, R.id.edit_phone, "WINE0000");
        menu(invite, R.id.action_invite_next);
        // The unknown code needs a server round trip, so the test waits for the toast.
        idleUntil(() -> "邀请码无效或已被使用".equals(toast()));
        assertEquals("邀请码无效或已被使用", toast());
        assertFalse(invite.isFinishing());
    }
}
