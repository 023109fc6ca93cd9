/*
 * Click handler for a row's delete button that asks the owning adapter to confirm deleting the
 * entry at the position captured when the row was bound.
 */
package b2b.wine9.com.wineb2b.consignee;

import android.view.View;

class ConsigneeDeleteListener implements View.OnClickListener{

    final ConsigneeAdapter owner;
    final int position;

    ConsigneeDeleteListener(ConsigneeAdapter owner,int position){
        this.owner=owner;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        owner.confirmDelete(position);
    }
}
