package b2b.wine9.com.wineb2b.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Payment method names as order/getpaylist sends them, and the codes an order carries.
 */
public class PaymentMethodMap {

    private static final String[][] METHODS = {
            {"支付宝", "alipay"},
            {"微信支付", "weixin"},
            {"银行转账", "bank"},
            {"货到付款", "cod"},
    };

    /**
     * name → code, for example "支付宝" → "alipay".
     */
    public static Map<String, String> getCodeMap() {
        Map<String, String> map = new HashMap<>();
        for (String[] method : METHODS) {
            map.put(method[0], method[1]);
        }
        return map;
    }

    /**
     * code → name, for example "cod" → "货到付款".
     */
    public static Map<String, String> getNameMap() {
        Map<String, String> map = new HashMap<>();
        for (String[] method : METHODS) {
            map.put(method[1], method[0]);
        }
        return map;
    }
}
