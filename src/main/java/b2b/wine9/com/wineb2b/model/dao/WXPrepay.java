/*
 * Holds the values the server returns for a WeChat app payment: app id, partner id, prepay id,
 * nonce, timestamp, package and sign, all as strings.
 */
package b2b.wine9.com.wineb2b.model.dao;

import com.google.gson.annotations.SerializedName;

/**
 * The fields of WeChat's PayReq.
 */
public class WXPrepay {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * The server's key is "package", which is a Java keyword.
     */
    @SerializedName("package")
    private String packageValue;
    /**
     * The signature covers the other values, so none of them may be changed before they are passed
     * on.
     */
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
