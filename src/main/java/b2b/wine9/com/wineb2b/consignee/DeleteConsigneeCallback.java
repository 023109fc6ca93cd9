package b2b.wine9.com.wineb2b.consignee;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

/**
 * Updates the list after the server confirms an address deletion.
 */
class DeleteConsigneeCallback extends BaseCallback<Result> {

    final ConsigneeAdapter owner;
    final int position;

    DeleteConsigneeCallback(ConsigneeAdapter owner,int position){
        this.owner=owner;
        this.position=position;
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show(result.getStatusMsg());
        // Removes by index, so the position must still be the one the delete was started for.
        owner.consignees.remove(position);
        owner.notifyDataSetChanged();
    }
}
