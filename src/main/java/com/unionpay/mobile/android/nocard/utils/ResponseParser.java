package com.unionpay.mobile.android.nocard.utils;

import com.unionpay.mobile.android.session.SessionInfo;
import com.unionpay.mobile.android.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the lines of a paid result ({"label", "value"} objects) into the texts the result page shows.
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    /**
     * The result lines under "result".
     */
    public static void parseResultInfo(JSONObject json, SessionInfo.PayInfo payInfo) {
        payInfo.resultLines.clear();
        addLines(JsonUtils.getArray(json, "result"), payInfo);
    }

    /**
     * Further lines under "extra", after the result lines.
     */
    public static void parseExtraInfo(JSONObject json, SessionInfo.PayInfo payInfo) {
        addLines(JsonUtils.getArray(json, "extra"), payInfo);
    }

    private static void addLines(JSONArray lines, SessionInfo.PayInfo payInfo) {
        for (int i = 0; (lines != null) && (i < lines.length()); i++) {
            JSONObject line = lines.optJSONObject(i);
            if (JsonUtils.getString(line, "label").length() > 0) {
                payInfo.resultLines.add(JsonUtils.getString(line, "label") + "：" + JsonUtils.getString(line, "value"));
            }
        }
    }
}
