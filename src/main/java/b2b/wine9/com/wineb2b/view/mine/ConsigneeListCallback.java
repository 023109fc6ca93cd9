/*
 * Handles the consignee list reply. On status 200 with at least one result entry, it stores that
 * entry's address list on the activity and posts 12121 so the handler calls refreshList. A null
 * body, another status or a failure shows a toast instead.
 */
package b2b.wine9.com.wineb2b.view.mine;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.ConsigneeList;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

class ConsigneeListCallback implements Callback<Result<ConsigneeList>> {
    final ConsigneeListActivity activity;

    ConsigneeListCallback(ConsigneeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Response<Result<ConsigneeList>> response, Retrofit retrofit) {
        Result<ConsigneeList> result = response.body();
        if (result == null) {
            // An HTTP error status leaves no body to read.
            ToastUtil.show(activity.getString(R.string.error_msg));
        } else if (result.getStatus() == 200) {
            // An empty result keeps the previous address list and sends no refresh.
            if (result.getResult().size() > 0) {
                activity.addressList = result.getResult().get(0).getAddrlist();
                activity.handler.sendEmptyMessage(12121);
            }
        } else {
            ToastUtil.show(result.getStatusMsg());
        }
        // Loading is hidden after the toast or message on every response path, including a null
        // body.
        activity.hideLoading();
    }

    @Override
    public void onFailure(Throwable t) {
        ToastUtil.show(activity.getString(R.string.error_msg));
        activity.hideLoading();
    }
}
