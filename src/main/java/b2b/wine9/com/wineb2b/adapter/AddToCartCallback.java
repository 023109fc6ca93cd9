/*
 * Reacts to a successful add-to-cart reply. It shows a toast and posts an AddToCartEvent on the
 * default EventBus. When the adapter's activity is a MainActivity, it also starts the fly-to-cart
 * animation from the tapped button's location.
 */
package b2b.wine9.com.wineb2b.adapter;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.event.AddToCartEvent;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.main.MainActivity;

import retrofit.Retrofit;

class AddToCartCallback extends BaseCallback<Result> {

    final ProductListAdapter adapter;
    final String tag;
    final int[] location;

    AddToCartCallback(ProductListAdapter adapter, String tag, int[] location) {
        this.adapter = adapter;
        this.tag = tag;
        this.location = location;
    }

    @Override
    protected void success(Result data, Retrofit retrofit) {
        ToastUtil.show("添加成功");
        // post the add-to-cart event
        de.greenrobot.event.EventBus.getDefault().post(new AddToCartEvent());
        // playAddAnimation casts the activity to MainActivity to reach its bottom fragment, and
        // this check guards that cast.
        if (adapter.activity instanceof MainActivity) {
            adapter.playAddAnimation(tag, location);
        }
    }
}
