/*
 * Promotion image click handler that looks up the recommendation at the holder's current position
 * and has RecommendAdapter.openPromotion start the promotion screen with its activity id, its info
 * page URL and the clicked view.
 */
package b2b.wine9.com.wineb2b.adapter2;

import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.Recommend;

class PromotionClickListener implements View.OnClickListener {
    final RecommendAdapter.PromotionViewHolder holder;
    final RecommendAdapter adapter;

    PromotionClickListener(RecommendAdapter.PromotionViewHolder viewHolder, RecommendAdapter recommendAdapter) {
        holder = viewHolder;
        adapter = recommendAdapter;
    }

    @Override
    public void onClick(View view) {
        Recommend recommend = adapter.recommendations.get(holder.getAdapterPosition());
        adapter.openPromotion(recommend.getActivity_id(), recommend.getActivity_info_page(), view);
    }
}
