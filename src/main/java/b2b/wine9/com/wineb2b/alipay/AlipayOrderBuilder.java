/*
 * Builds Alipay's order string by joining key="value" pairs with "&": the four caller values are
 * put in quotes exactly as given, with no escaping, then fixed fields follow.
 */
package b2b.wine9.com.wineb2b.alipay;

/**
 * 拼接支付宝订单信息，交给 PayTask.pay
 */
public class AlipayOrderBuilder {

    /**
     * @param outTradeNo 商户订单号（多个订单号用"-"连接）
     * @param subject    商品名称
     * @param body       商品详情
     * @param totalFee   金额（元）
     */
    public String build(String outTradeNo, String subject, String body, String totalFee) throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append("out_trade_no=\"").append(outTradeNo).append("\"");
        builder.append("&subject=\"").append(subject).append("\"");
        builder.append("&body=\"").append(body).append("\"");
        builder.append("&total_fee=\"").append(totalFee).append("\"");
        // Fixed fields go after the caller's, so build("1-2", "Wine", "x", "10.00") starts
        // out_trade_no="1-2"&subject="Wine"&body="x"&total_fee="10.00" and then these.
        builder.append("&service=\"mobile.securitypay.pay\"");
        builder.append("&payment_type=\"1\"");
        builder.append("&_input_charset=\"utf-8\"");
        builder.append("&it_b_pay=\"30m\"");
        return builder.toString();
    }
}
