/*
 * Button handler for the address-delete confirmation dialog: the positive button starts the delete
 * request for the captured position, and both buttons close the dialog.
 */
package b2b.wine9.com.wineb2b.consignee;

import com.afollestad.materialdialogs.MaterialDialog;

class DeleteDialogCallback extends MaterialDialog.ButtonCallback {

    final ConsigneeAdapter owner;
    final int position;

    DeleteDialogCallback(ConsigneeAdapter owner,int position){
        this.owner=owner;
        this.position=position;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        owner.deleteAddress(position);
        dialog.dismiss();
    }

    @Override
    public void onNegative(MaterialDialog materialDialog) {
        super.onNegative(materialDialog);
        materialDialog.dismiss();
    }

}
