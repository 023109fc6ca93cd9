/*
 * Receives the result of MessageAdapter.markMessageRead; its success hook does nothing, because
 * the message was already flagged read on screen before the request was sent.
 */
package b2b.wine9.com.wineb2b.adapter2;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;

import retrofit.Retrofit;

class UpdateMsgStatusCallback extends BaseCallback<Result> {
    final MessageAdapter adapter;

    UpdateMsgStatusCallback(MessageAdapter messageAdapter) {
        adapter = messageAdapter;
    }

    @Override
    protected void success(Result object, Retrofit retrofit) {
        //标记成功
    }
}
