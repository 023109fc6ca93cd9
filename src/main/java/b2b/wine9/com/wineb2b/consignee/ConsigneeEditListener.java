/*
 * Click handler for a row's edit button that opens the consignee detail screen for the entry at
 * the captured position, reading it from the adapter's list at click time, not at bind time.
 */
package b2b.wine9.com.wineb2b.consignee;

import android.view.View;

import b2b.wine9.com.wineb2b.view.mine.ConsigneeDetailActivity;

class ConsigneeEditListener implements View.OnClickListener{

    final ConsigneeAdapter owner;
    final int position;

    ConsigneeEditListener(ConsigneeAdapter owner,int position){
        this.owner=owner;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        ConsigneeDetailActivity.start(owner.activity, owner.consignees.get(position));
    }
}
