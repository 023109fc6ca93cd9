/*
 * Opens the product detail screen for the tapped goods row by looking up that row's PaymentInfo
 * through the holder's current adapter position.
 */
package b2b.wine9.com.wineb2b.payment;

import android.app.Activity;
import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.PaymentInfo;
import b2b.wine9.com.wineb2b.view.home.ProductDetailActivity;

/**
 * 商品点击事件监听器
 */
class GoodsClickListener implements View.OnClickListener {
    final PaymentAdapter.GoodsViewHolder holder;
    final PaymentAdapter adapter;

    GoodsClickListener(PaymentAdapter.GoodsViewHolder holder, PaymentAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        PaymentInfo info = adapter.payments.get(holder.getAdapterPosition());
        // Goods_id is a string, so it must hold a plain integer or parseInt throws, and the
        // adapter's context must be an Activity for the cast to succeed.
        ProductDetailActivity.start((Activity) adapter.context, Integer.parseInt(info.Goods_id));
    }
}
