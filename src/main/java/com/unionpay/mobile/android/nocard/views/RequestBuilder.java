package com.unionpay.mobile.android.nocard.views;

import com.unionpay.mobile.android.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Builds the members of the payment server's requests.
 */
public final class RequestBuilder {

    private RequestBuilder() {
    }

    /**
     * The action the button sends, e.g. "pay".
     */
    public static String getAction(JSONObject button) {
        return JsonUtils.getString(button, "action");
    }

    /**
     * The members of a rules request; cardField is one member already built, e.g. "pan":"6228...".
     */
    public static String buildParams(String cardType, String cardField, String payType, String payMode) {
        return JSONObject.quote("card_tp") + ":" + JSONObject.quote(cardType) + "," + cardField + ","
                + JSONObject.quote("pay_type") + ":" + JSONObject.quote(payType) + ","
                + JSONObject.quote("pay_mode") + ":" + JSONObject.quote(payMode);
    }
}
