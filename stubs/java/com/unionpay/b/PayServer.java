/*
 * Stand-in for the UnionPay plug-in's payment server, which the plug-in reaches through its request
 * helper (BaseView.RequestHelper), in-process. A billing stand-in: it answers the rules and takes
 * the submit, but never reports a payment as made (every result query answers "01", pending).
 */
package com.unionpay.b;

import com.unionpay.mobile.android.session.SessionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PayServer implements SessionInfo.PayServer {

    /** The payments submitted, by query id: their params. */
    public static final Map<String, JSONObject> payments = new LinkedHashMap<String, JSONObject>();
    /** The result queries answered, by query id. */
    public static final Map<String, Integer> queries = new LinkedHashMap<String, Integer>();

    @Override
    public String post(String request) {
        try {
            JSONObject json = new JSONObject(request);
            JSONObject params = json.optJSONObject("params");
            String cmd = json.optString("cmd");
            if (json.optString("tn").length() == 0) {
                return error("09", "订单号无效");
            } else if (params == null) {
                return error("02", "请求参数有误");
            } else if ("rules".equals(cmd)) {
                return rules(params);
            } else if ("pay".equals(cmd)) {
                return pay(json.optString("tn"), params);
            } else if ("query".equals(cmd)) {
                return query(params);
            }
            return error("02", "不支持的请求");
        } catch (JSONException e) {
            return error("02", "请求格式有误");
        }
    }

    private String rules(JSONObject params) throws JSONException {
        if (params.optString("pan").length() == 0) {
            return error("02", "卡号有误");
        }
        JSONObject pin = new JSONObject().put("type", "pin").put("label", "银行卡密码")
                .put("placeholder", "请输入6位数字密码").put("tip", "请输入6位数字银行卡密码");
        JSONObject reply = new JSONObject();
        reply.put("rules", new JSONArray().put(pin));
        reply.put("rules_button", new JSONObject().put("label", "确认付款").put("action", "pay"));
        reply.put("f55", new JSONObject());
        reply.put("title", "刷卡支付");
        reply.put("timeout_msg", "暂未查到支付结果，请稍后在订单中查看");
        reply.put("service_checkbox", new JSONObject().put("label", "我已阅读并同意").put("title", "《刷卡支付服务协议》")
                .put("href", "http://localhost/upay/protocol.html").put("tip", "请先阅读并同意《刷卡支付服务协议》"));
        return ok(reply);
    }

    private String pay(String tn, JSONObject params) throws JSONException {
        String[] needed = { "pan", "track2_data", "expiryDate", "dynamic_key_data", "submit_time", "pin", "csn", "sp_id" };
        for (String name : needed) {
            if (params.optString(name).length() == 0) {
                return error("02", "支付信息不完整");
            }
        }
        String queryId = tn + "-" + (payments.size() + 1);
        payments.put(queryId, params);
        return ok(new JSONObject().put("query_id", queryId));
    }

    private String query(JSONObject params) throws JSONException {
        String queryId = params.optString("query_id");
        if (!payments.containsKey(queryId)) {
            return ok(new JSONObject().put("status", "03").put("fail_msg", "交易不存在"));
        }
        queries.put(queryId, queries.containsKey(queryId) ? queries.get(queryId) + 1 : 1);
        return ok(new JSONObject().put("status", "01"));
    }

    private static String ok(JSONObject params) throws JSONException {
        return new JSONObject().put("resp", "00").put("params", params).toString();
    }

    private static String error(String resp, String msg) {
        return "{\"resp\":" + JSONObject.quote(resp) + ",\"msg\":" + JSONObject.quote(msg) + "}";
    }
}
