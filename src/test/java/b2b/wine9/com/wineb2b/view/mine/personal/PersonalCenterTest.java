/*
 * Checks the personal centre and the screens it opens: renaming, the two-step phone change with
 * verification codes, the password change and the store type, plus the phone screen with nobody
 * signed in and the user agreement. Each test signs in as a fixture buyer, opens the centre with
 * openCenter, clicks a row and opens the screen that row started. It then checks what that screen
 * shows and, through UserStorage, serverUser or loginStatus, what was stored locally and on the
 * server.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.register.AuthActivity;
import b2b.wine9.com.wineb2b.view.register.SetUserLevelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static b2b.wine9.com.wineb2b.BuyerSession.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends MineTestBase {

    private PersonalCenterActivity openCenter() throws Exception {
        // as PersonalCenterActivity.start builds it
        PersonalCenterActivity center = open(PersonalCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        // The centre loads the user after it opens. Reading its rows before isLoading turns false
        // could read them before that load has filled them in.
        idleUntil(() -> !center.isLoading());
        return center;
    }

    @Test
    public void renameShowsTheNewName() throws Exception {
        login("13800000001");
        PersonalCenterActivity center = openCenter();
        assertEquals("华东酒业", text(center, R.id.name));
        click(center, R.id.person_name);
        SetNameActivity setName = openStarted(SetNameActivity.class);
        assertEquals("华东酒业", text(setName, R.id.edit_name));
        // '华东' has 2 characters, below the 4 to 20 the toast asks for, so saving is refused.
        // '华东酒业集团' has 6 characters and is accepted.
        type(setName, R.id.edit_name, "华东");
        menu(setName, R.id.action_save);
        assertEquals("会员名长度为4—20个字", toast());
        type(setName, R.id.edit_name, "华东酒业集团");
        menu(setName, R.id.action_save);
        idleUntil(setName::isFinishing);
        assertEquals("用户名修改成功", toast());

        // back on the centre, refreshed from the server
        PersonalCenterActivity back = reopen(center);
        // The reopened centre loads again. Waiting for that load means the name checked below is
        // the one read back after the rename.
        idleUntil(() -> !back.isLoading());
        assertEquals("华东酒业集团", text(back, R.id.name));
    }

    @Test
    public void phoneIsChangedInTwoStepsWithCodes() throws Exception {
        login("13800000003");
        click(openCenter(), R.id.person_phone);
        SetUserPhoneActivity current = openStarted(SetUserPhoneActivity.class);
        assertEquals("13800000003", text(current, R.id.txt_phone));
        // the code goes to the current phone as the screen opens
        idleUntil(() -> !current.findViewById(R.id.btn_varify).isEnabled());
        type(current, R.id.edit_varify, "123456");
        menu(current, R.id.action_setphone_next);
        ResetUserPhoneActivity next = open(ResetUserPhoneActivity.class, awaitStarted(ResetUserPhoneActivity.class));
        // The first step finishes as soon as the second screen is started.
        assertTrue(current.isFinishing());

        type(next, R.id.edit_phone, "13900000005");
        click(next, R.id.btn_varify);
        idleUntil(() -> !next.findViewById(R.id.btn_varify).isEnabled());
        // leaving and coming back keeps the countdown, and asks for nothing
        ResetUserPhoneActivity again = reopen(next);
        // The reopened screen keeps the send button disabled and shows a toast saying the code is
        // on its way, instead of sending again.
        assertFalse(again.findViewById(R.id.btn_varify).isEnabled());
        assertEquals("验证码正发送到您手机，请稍后", toast());

        type(again, R.id.edit_phone, "13900000005");
        type(again, R.id.edit_varify, "123456");
        click(again, R.id.btn_next);
        idleUntil(again::isFinishing);
        assertEquals("修改成功", toast());
        // The new number must be in both the locally stored user and the server's record for uid
        // 3.
        assertEquals("13900000005", UserStorage.loadUser().getPhone_mob());
        assertEquals("13900000005", serverUser(3).getPhone_mob());
    }

    @Test
    public void phoneScreenWithoutAUserGoesToLogin() throws Exception {
        SetUserPhoneActivity phone = open(SetUserPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetUserPhoneActivity.class));
        // Without a stored user, the phone screen closes at once and starts the login screen
        // instead.
        assertTrue(phone.isFinishing());
        started(LoginActivity.class);
    }

    @Test
    public void phoneCountdownsSavedBeforeARebootAreOver() throws Exception {
        login("13800000003");
        // Leaves a countdown for the given screen as saved before a reboot. The new-phone screen
        // then offers its send button enabled.
        countdownSavedBeforeReboot(ResetUserPhoneActivity.class);
        assertTrue(open(ResetUserPhoneActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ResetUserPhoneActivity.class)).findViewById(R.id.btn_varify).isEnabled());
        // the current phone's screen sends its code as it opens, with a fresh countdown
        countdownSavedBeforeReboot(SetUserPhoneActivity.class);
        TextView sendCode = (TextView) open(SetUserPhoneActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SetUserPhoneActivity.class)).findViewById(R.id.btn_varify);
        idleUntil(() -> !sendCode.isEnabled());
        // The pattern matches only 80 to 99 seconds left.
        assertTrue(sendCode.getText().toString().matches("[89]\\d秒后重新获取"));
    }

    @Test
    public void newPasswordNeedsTheOldOne() throws Exception {
        login("13800000002");
        click(openCenter(), R.id.person_pwd);
        SetNewPwdActivity password = openStarted(SetNewPwdActivity.class);
        type(password, R.id.edit_old_password, "111111");
        type(password, R.id.edit_password, "abc123");
        type(password, R.id.edit_repassword, "abc123");
        click(password, R.id.btn_finish);
        // A wrong old password, 111111, must bring the 原密码错误 toast and leave the screen open.
        // Polling for the toast copes with the request's delay.
        idleUntil(() -> "原密码错误".equals(toast()));
        assertFalse(password.isFinishing());

        type(password, R.id.edit_old_password, "123456");
        click(password, R.id.btn_finish);
        idleUntil(password::isFinishing);
        assertEquals("修改成功", toast());
        // Signing in with the new password, abc123, must now give status 200.
        assertEquals(200, loginStatus("13800000002", "abc123"));
    }

    @Test
    public void storeTypeOnlyWhileNotCertified() throws Exception {
        login("13800000005");
        // Buyer 5's centre hides the store-type row, while buyer 4's shows it.
        assertEquals(View.GONE, openCenter().findViewById(R.id.person_store).getVisibility());

        login("13800000004");
        click(openCenter(), R.id.person_store);
        SetUserLevelActivity level = openStarted(SetUserLevelActivity.class);
        click(level, R.id.lay_big);
        confirm(awaitAlert());
        // Choosing lay_big passes business level 1 to the authentication screen. The default of 0
        // given to getIntExtra would show up if the extra were missing. The same level must then
        // be saved both locally and on the server.
        assertEquals(1, awaitStarted(AuthActivity.class).getIntExtra(AuthActivity.EXTRA_BUSINESS_LEVEL, 0));
        assertEquals(1, UserStorage.loadUser().getWine_user_level());
        assertEquals(1, serverUser(4).getWine_user_level());
    }

    @Test
    public void userAgreementOpensAndItsBackCloses() {
        UserAgreementActivity agreement = open(UserAgreementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAgreementActivity.class));
        // The agreement text is taken by position, as the first child of the layout root under the
        // content view.
        View text = ((ViewGroup) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(((TextView) text).getText().toString().startsWith("用户协议"));
        assertTrue(text.isShown());
        // android.R.id.home is the action bar's Up item; selecting it must close the agreement.
        menu(agreement, android.R.id.home);
        assertTrue(agreement.isFinishing());
    }
}
