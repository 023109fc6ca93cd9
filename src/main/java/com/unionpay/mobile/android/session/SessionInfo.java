package com.unionpay.mobile.android.session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One payment: the transaction number and mode the host was given, the payment server and what
 * the pages learn along the way.
 */
public final class SessionInfo {

    public final String tn;
    public final String mode;
    public final PayServer server;
    public final PayInfo payInfo = new PayInfo();

    public SessionInfo(String tn, String mode, PayServer server) {
        this.tn = tn;
        this.mode = mode;
        this.server = server;
    }

    /**
     * The plug-in's payment server: takes a request text, gives the reply text.
     */
    public interface PayServer {
        String post(String request);
    }

    public static final class PayInfo {
        // the reader: its "label", and a hint on how to plug it in
        public JSONObject readerInfo;
        public String readerHint;
        public String pinEncryptParam;
        public String queryId;
        // the result of a paid query
        public JSONArray resultList;
        public String resultTitle;
        public String successInfo;
        public String openUpgradeFlag;
        public String temporaryPayFlag;
        public String temporaryPayInfo;
        public String frontUrl;
        public String frontRequest;
        // the result lines the result page shows ("label：value")
        public List<String> resultLines = new ArrayList<String>();
    }
}
