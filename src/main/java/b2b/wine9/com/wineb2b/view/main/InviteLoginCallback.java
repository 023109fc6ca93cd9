package b2b.wine9.com.wineb2b.view.main;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.view.register.BindPhoneActivity;

import retrofit.Retrofit;

/**
 * An accepted invite code goes on to registration, which carries the code to the register call.
 */
class InviteLoginCallback extends BaseCallback<Result<User>> {

    final InviteLoginActivity activity;
    final String inviteCode;

    InviteLoginCallback(InviteLoginActivity activity, String inviteCode) {
        this.activity = activity;
        this.inviteCode = inviteCode;
    }

    @Override
    protected void success(Result<User> result, Retrofit retrofit) {
        BindPhoneActivity.start(activity, true, inviteCode);
        activity.finish();
    }
}
