package b2b.wine9.com.wineb2b.consignee;

import com.afollestad.materialdialogs.n;

/**
 * Callback for the address delete confirmation dialog.
 */
class DeleteDialogCallback extends n.b_2 {

    final ConsigneeAdapter owner;
    final int position;

    DeleteDialogCallback(ConsigneeAdapter owner,int position){
        this.owner=owner;
        this.position=position;
    }

    /**
     * Positive button: sends the delete request, then closes the dialog.
     */
    @Override
    public void a(n dialog) {
        owner.deleteAddress(position);
        dialog.dismiss();
    }

    /**
     * Negative button only closes the dialog.
     */
    @Override
    public void b(n materialDialog) {
        super.b(materialDialog);
        materialDialog.dismiss();
    }

}
