/*
 * Keeps the activity behind a WeakReference so a pending request does not hold a closed screen in
 * memory. doResponse hides its loading indicator, and success posts the first returned order as an
 * OrderEvent on the default EventBus; each does nothing once the activity is gone.
 */
package b2b.wine9.com.wineb2b.model.call;

import de.greenrobot.event.EventBus;

import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.event.OrderEvent;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.lang.ref.WeakReference;

import retrofit.Retrofit;

/**
 * 下单请求回调
 */
public class OrderCallback<T extends BaseActivity> extends
        BaseCallback<Result<Order>> {
    private WeakReference<T> mInstance;

    public OrderCallback(T pActivity) {
        super();
        mInstance = new WeakReference<T>(pActivity);

    }
    @Override
    protected void doResponse() {
        T activity = mInstance.get();
        if (activity == null) {
            return;
        }
        activity.hideLoading();
    }

    @Override
    protected void success(Result<Order> data, Retrofit retrofit) {
        T activity = mInstance.get();
        if (activity == null) {
            return;
        }
        // Only index 0 is posted, so the result list must hold at least one order; the event is
        // sent only while the activity still exists.
        EventBus.getDefault().post(new OrderEvent(data.getResult().get(0)));
    }
}
