/*
 * Runs when the consignee save request succeeds through BaseCallback. It shows the server's status
 * message as a toast and then finishes the consignee detail screen.
 */
package b2b.wine9.com.wineb2b.view.mine;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class ConsigneeSaveCallback extends BaseCallback<Result> {
    final ConsigneeDetailActivity activity;

    ConsigneeSaveCallback(ConsigneeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        //如果成功了就返回
        ToastUtil.show(result.getStatusMsg());
        activity.finish();
    }
}
