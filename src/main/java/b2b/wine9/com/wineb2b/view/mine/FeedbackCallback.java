/*
 * Links the feedback request to FeedbackActivity. A successful reply posts MSG_FEEDBACK_SENT to
 * the activity's handler, which FeedbackHandler turns into a toast and closing the screen.
 */
package b2b.wine9.com.wineb2b.view.mine;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;

import retrofit.Retrofit;

/**
 * Progress is hidden on every response; success alone sends MSG_FEEDBACK_SENT.
 */
class FeedbackCallback extends BaseCallback<Result> {
    final FeedbackActivity activity;

    FeedbackCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        activity.hideLoading();
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        activity.handler.sendEmptyMessage(FeedbackActivity.MSG_FEEDBACK_SENT);
    }
}
