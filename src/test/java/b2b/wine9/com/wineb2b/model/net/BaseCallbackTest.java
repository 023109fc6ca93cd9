/*
 * Checks how a callback subclass routes a reply by its status. Status 200 reaches success; any
 * other status shows the server's statusMsg as a toast and calls failed; a null body shows a fixed
 * server-error toast and calls failed.
 */
package b2b.wine9.com.wineb2b.model.net;

import b2b.wine9.com.wineb2b.model.dao.Result;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import retrofit.Response;
import retrofit.Retrofit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseCallbackTest {

    /**
     * Each hook appends its name here, so one string comparison checks both which hooks ran and in
     * what order.
     */
    private final StringBuilder calls = new StringBuilder();

    private final BaseCallback<Result> callback = new BaseCallback<Result>() {
        @Override
        protected void success(Result result, Retrofit retrofit) {
            calls.append("success ");
        }

        @Override
        protected void failed() {
            calls.append("failed ");
        }
    };

    /**
     * Parses the JSON with Gson, so each reply in the test is written in the same shape the server
     * sends.
     */
    private static Result result(String json) {
        return new Gson().fromJson(json, Result.class);
    }

    @Test
    public void statusDecidesBetweenSuccessAndFailure() {
        callback.onResponse(Response.success(result("{\"status\":200,\"statusMsg\":\"ok\",\"result\":[]}")), null);
        assertEquals("success ", calls.toString());

        // A status other than 200 must not reach success: the running record grows by "failed "
        // only.
        callback.onResponse(Response.success(result("{\"status\":202,\"statusMsg\":\"密码错误\",\"result\":[]}")), null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("success failed ", calls.toString());

        // A reply without a body takes the failed path as well, with the fixed message instead of
        // a server one.
        callback.onResponse(Response.success((Result) null), null);
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
        assertEquals("success failed failed ", calls.toString());
    }
}
