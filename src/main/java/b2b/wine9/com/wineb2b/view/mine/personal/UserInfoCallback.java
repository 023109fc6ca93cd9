/*
 * Handles the reply to PersonalCenterActivity's personal-info request. doResponse hides the
 * loading indicator. On success the first user in the result replaces the stored user, and a
 * message then asks the activity to redraw from it.
 */
package b2b.wine9.com.wineb2b.view.mine.personal;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;

import retrofit.Retrofit;

/**
 * 获取个人信息回调
 * UserInfoCallback
 */
class UserInfoCallback extends BaseCallback<Result<User>> {
    final PersonalCenterActivity activity;

    UserInfoCallback(PersonalCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    /**
     * Only element 0 of the result list is used; any further entries are ignored.
     */
    @Override
    public void success(Result<User> result, Retrofit retrofit) {
        // 把新获取的个人信息, 缓存起来, 其他地方可能用到
        UserStorage.saveUser(result.getResult().get(0));//保存
        // The message makes PersonalCenterHandler call refreshUserInfo on the main thread.
        activity.handler.sendEmptyMessage(PersonalCenterActivity.userInfoMessage);//刷新个人信息
    }
}
