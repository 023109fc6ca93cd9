/*
 * Splits a raw Alipay result on ";" and copies the text inside each key={...} into status, message
 * or result. Call parse before reading the fields; until then, and for a null input, they stay
 * empty strings.
 */
package b2b.wine9.com.wineb2b.alipay;

/**
 * 支付宝返回结果：resultStatus={9000};memo={...};result={...}，9000 为支付成功
 */
public class PayResult {

    private final String raw;
    public String status = "";
    public String message = "";
    public String result = "";

    public PayResult(String raw) {
        this.raw = raw;
    }

    public void parse() {
        if (raw == null) {
            return;
        }
        for (String param : raw.split(";")) {
            if (param.startsWith("resultStatus")) {
                status = getValue(param, "resultStatus");
            } else if (param.startsWith("memo")) {
                message = getValue(param, "memo");
            } else if (param.startsWith("result")) {
                result = getValue(param, "result");
            }
        }
    }

    private String getValue(String param, String key) {
        String prefix = key + "={";
        int start = param.indexOf(prefix);
        // lastIndexOf keeps any inner braces in the value: "memo={a}" gives "a", and a part with
        // no closing brace gives "".
        int end = param.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return param.substring(start + prefix.length(), end);
    }
}
