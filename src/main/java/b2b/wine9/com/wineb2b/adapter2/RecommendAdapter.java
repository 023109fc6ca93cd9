/*
 * Feeds a recommendation list of search, promotion and help entries into a RecyclerView, with each
 * entry's type field choosing the layout. Only promotion rows bind data, by loading the main-page
 * image; search and help rows are fixed layouts whose holders set their own click handlers once.
 * Clicks open SearchActivity, dial the help number through DialClickListener, or reach
 * openPromotion through PromotionClickListener.
 */
package b2b.wine9.com.wineb2b.adapter2;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Recommend;
import b2b.wine9.com.wineb2b.view.custom.ProductImageView;
import b2b.wine9.com.wineb2b.view.home.SearchActivity;
import b2b.wine9.com.wineb2b.view.recommend.PromotionActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-visible so the click listeners can start screens from it.
     */
    AppCompatActivity activity;
    private final DisplayImageOptions imageOptions;
    /**
     * Package-visible so PromotionClickListener can read the entry at a clicked position.
     */
    List<Recommend> recommendations;

    public RecommendAdapter(AppCompatActivity appCompatActivity, List<Recommend> recommendList) {
        recommendations = recommendList;
        activity = appCompatActivity;
        // Loading placeholder for loading, empty URL and failure; RGB_565 bitmaps use two bytes
        // per pixel, half of ARGB_8888, and images are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loading)
                .showImageForEmptyUri(R.mipmap.loading)
                .showImageOnFail(R.mipmap.loading)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder item = null;
        // view types: 0 = search, 1 = promotion, 2 = help
        switch (viewType) {
            case 0:
                final View view = LayoutInflater.from(activity).inflate(R.layout.item_recommend_search, parent, false);
                item = new SearchViewHolder(view);
                break;
            case 1:
                final View promotionView = LayoutInflater.from(activity).inflate(R.layout.item_recommend_promotion, parent, false);
                item = new PromotionViewHolder(promotionView);
                break;
            case 2:
                final View helpView = LayoutInflater.from(activity).inflate(R.layout.item_recommend_help, parent, false);
                item = new HelpViewHolder(helpView);
                break;
        }
        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Recommend recommend = recommendations.get(position);
        // Search and help rows carry no per-entry data, so only type 1 needs binding.
        if (recommend.type == 1) {
            PromotionViewHolder viewHolder = (PromotionViewHolder) holder;
            // Uses the shared ImageLoader with imageOptions, so the placeholder shows until the
            // page image arrives.
            ImageLoader.getInstance().displayImage(recommend.getActivity_main_page(), viewHolder.image, imageOptions);
        }
    }

    @Override
    public int getItemCount() {
        return recommendations.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the entry's own type, which onCreateViewHolder maps to a layout.
        return recommendations.get(position).type;
    }

    class HelpViewHolder extends RecyclerView.ViewHolder {

        public HelpViewHolder(View view) {
            super(view);
            // Set once per holder; help rows need no position, since every one dials the same
            // number.
            view.setOnClickListener(new DialClickListener(this, RecommendAdapter.this));
        }
    }

    class PromotionViewHolder extends RecyclerView.ViewHolder {

        private final ProductImageView image;

        public PromotionViewHolder(View view) {
            super(view);
            image = (ProductImageView) view.findViewById(R.id.img_item_recommend_promotion);
            image.setOnClickListener(new PromotionClickListener(this, RecommendAdapter.this));
        }
    }


    private class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SearchViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Starts the search screen with the clicked view for the transition and 0 as the last
            // argument.
            SearchActivity.startWithTransition(activity, view, 0);
        }
    }

    /**
     * Called by PromotionClickListener; it forwards to PromotionActivity.start with this adapter's
     * activity.
     */
    void openPromotion(int activityId, String url, View view) {
        PromotionActivity.start(activity, activityId, url, view);
    }
}
