/*
 * Lists the user's consignee addresses in a ListView and wires each row's edit and delete buttons
 * to per-row listeners. Rows are reused through a holder stored as the view's tag. Delete goes
 * through confirmDelete, which opens a confirmation dialog. Its positive button calls
 * deleteAddress, which posts the removal, and DeleteConsigneeCallback then drops the entry from
 * the shared consignees list. The listeners and callbacks read the package-visible activity and
 * consignees fields, so both must stay set while the adapter is in use.
 */
package b2b.wine9.com.wineb2b.consignee;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Consignee;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.List;

public class ConsigneeAdapter extends BaseAdapter {

    /**
     * Package-visible so the edit listener can start the detail screen from it; also the context
     * for dialogs.
     */
    Activity activity;
    /**
     * Held by reference, not copied, and shared with DeleteConsigneeCallback, which removes
     * entries from it directly.
     */
    List<Consignee> consignees;
    private ViewHolder holder;

    public ConsigneeAdapter(List<Consignee> consignees, Activity activity){
        this.consignees=consignees;
        this.activity=activity;
    }

    @Override
    public int getCount() {
        return consignees.size();
    }

    @Override
    public Object getItem(int position) {
        return consignees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids shift after an entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Consignee consignee = consignees.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_consignees_address, null);
            holder.addressInfo = (TextView) convertView.findViewById(R.id.consigness_address_item_info);
            holder.identity = (TextView) convertView.findViewById(R.id.consigness_address_item_identity);
            holder.address = (TextView) convertView.findViewById(R.id.consigness_address_item_address);
            holder.updateButton = (TextView) convertView.findViewById(R.id.consigness_address_item_update);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.consigness_address_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Name and mobile number are joined with two tab characters between them.
            StringBuffer buffer=new StringBuffer().append(consignee.getConsignee()).append("\t\t").append(consignee.getPhone_mob());
            holder.addressInfo.setText(buffer.toString());
            StringBuffer addressBuffer=new StringBuffer().append(consignee.getRegion_name()).append(consignee.getAddress());
            holder.address.setText(addressBuffer.toString());
            // New listeners on every bind capture this row's current position, so a recycled view
            // never acts on the item it showed before.
            holder.updateButton.setOnClickListener(new ConsigneeEditListener(this,position));
            holder.deleteButton.setOnClickListener(new ConsigneeDeleteListener(this,position));

        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Only shows the confirmation; nothing is sent until the positive button reaches deleteAddress
     * through DeleteDialogCallback.
     */
    final void confirmDelete(int position){
        new MaterialDialog.Builder(activity)
                .title(R.string.hint)
                .content(R.string.delete_address_hint)
                .positiveText(R.string.delete)
                .negativeText(R.string.edit_cancel)
                .positiveColorRes(R.color.pink_materia)
                .negativeColorRes(R.color.pink_materia)
                .callback(new DeleteDialogCallback(this,position))
                .show();
    }

    final void deleteAddress(int position){

        HashMap<String,Object>params=new HashMap<>();
        params.put("appName","member");
        params.put("action","deleteaddress");
        // Requires a stored user, since its id is read without a null check.
        params.put("uid",UserStorage.loadUser().getUser_id());
        params.put("addrId",consignees.get(position).getAddr_id());
        ApiLoader.newAPI().deleteConsignee(params).enqueue(new DeleteConsigneeCallback(this,consignees.get(position)));
    }

    /**
     * Caches a row's child views so a rebind skips view lookups.
     */
    class ViewHolder {
        TextView addressInfo;
        TextView identity;
        TextView address;
        TextView updateButton;
        TextView deleteButton;
    }
}
