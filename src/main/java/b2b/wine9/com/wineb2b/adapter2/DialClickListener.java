/*
 * Help-row click handler from RecommendAdapter that opens the phone dialer with a fixed number
 * filled in, started from the adapter's activity.
 */
package b2b.wine9.com.wineb2b.adapter2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class DialClickListener implements View.OnClickListener {
    final RecommendAdapter.HelpViewHolder holder;
    final RecommendAdapter adapter;

    DialClickListener(RecommendAdapter.HelpViewHolder viewHolder, RecommendAdapter recommendAdapter) {
        holder = viewHolder;
        adapter = recommendAdapter;
    }

    @Override
    public void onClick(View view) {
        // ACTION_DIAL only fills in the number; the user still has to place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.activity.startActivity(intent);
    }
}
