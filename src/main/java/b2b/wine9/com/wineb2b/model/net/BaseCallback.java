/*
 * Adapts Retrofit callbacks to the server's Result envelope. doResponse runs first on every
 * outcome. A body whose status is 200 goes to success, and every other outcome ends in failed.
 */
package b2b.wine9.com.wineb2b.model.net;

import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.util.ToastUtil;

import android.util.Log;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class BaseCallback<T extends Result> implements Callback<T> {

    protected abstract void success(T result, retrofit.Retrofit retrofit);

    protected void doResponse(){
    }

    protected void failed() {
    }

    @Override
    public void onResponse(Response<T> response, retrofit.Retrofit retrofit) {
        doResponse();
        if (response.isSuccess()) {
            T result = response.body();
            if (result != null) {
                if (result.getStatus() == 200) {
                    success(result, retrofit);
                } else {
                    ToastUtil.show(result.getStatusMsg());
                    failed();
                }
            } else {
                ToastUtil.show("服务器异常");
                failed();
            }

        } else {
            // HTTP-level error: failed runs with no toast, unlike the body-level cases above.
            failed();

        }
    }

    @Override
    public void onFailure(Throwable t) {
        doResponse();
        // Transport and conversion errors land here; they are logged, not shown to the user.
        t.printStackTrace();
        Log.w("BaseCallback", String.valueOf(t.getLocalizedMessage()));

        failed();
    }
}
