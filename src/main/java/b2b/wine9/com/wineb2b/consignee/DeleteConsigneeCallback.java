/*
 * Handles a successful address-deletion reply by showing the server's status message, removing the
 * captured Consignee from the adapter's list and redrawing the rows. List.remove with an object
 * drops the first equal element and leaves the list unchanged when none matches.
 */
package b2b.wine9.com.wineb2b.consignee;

import b2b.wine9.com.wineb2b.model.dao.Consignee;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import retrofit.Retrofit;

class DeleteConsigneeCallback extends BaseCallback<Result> {

    final ConsigneeAdapter owner;
    final Consignee consignee;

    DeleteConsigneeCallback(ConsigneeAdapter owner,Consignee consignee){
        this.owner=owner;
        this.consignee=consignee;
    }

    @Override
    protected void success(Result result, Retrofit retrofit) {
        ToastUtil.show(result.getStatusMsg());
        // Removes the address itself, as rows may have shifted before the reply arrived.
        owner.consignees.remove(consignee);
        // Without this the ListView keeps drawing the removed row.
        owner.notifyDataSetChanged();
    }
}
