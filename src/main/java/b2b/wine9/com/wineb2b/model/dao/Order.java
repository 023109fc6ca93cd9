/*
 * Holds one order with its id and number, status code, amounts, delivery and buyer details, goods,
 * fee lines, shipping and invoice data, and account fields. It is Serializable so it can go into a
 * Bundle, and that works because the Product and ReckonItem objects in its lists are Serializable
 * too.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    private int order_id;
    private String order_sn;
    /**
     * 11 待付款, 20 待确定, 30 已确定, 40 完成, 0 已取消, 50 已删除.
     */
    private int status;
    /**
     * The amounts are doubles while shipping_fee below is a String, so the shipping fee has to be
     * parsed before it can be added to them.
     */
    private double order_amount,goods_amount;
    private String shipping_fee;
    private String payment_code;
    private String consignee,mobile,region_name,address;
    private String buyer_name,buyer_email;
    private int isforward;
    /**
     * In seconds.
     */
    private long order_add_time;
    private List<Product> order_goods;
    /**
     * Named fee lines, each a label and a price.
     */
    private List<ReckonItem> fee;
    private String shipping_name,invoice_no;
    private String inv_type,inv_payee,postscript;
    private String account_name,account_no;

    public int getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The only setter here; it lets a screen show a status change on this object without fetching
     * the order again.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public double getGoods_amount() {
        return goods_amount;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public String getPayment_code() {
        return payment_code;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getAddress() {
        return address;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public String getBuyer_email() {
        return buyer_email;
    }

    public int getIsforward() {
        return isforward;
    }

    /**
     * Seconds, so multiply by 1000 before use as Java milliseconds: for example, 1,000 s becomes
     * 1,000,000 ms.
     */
    public long getOrder_add_time() {
        return order_add_time;
    }

    public List<Product> getOrder_goods() {
        return order_goods;
    }

    public List<ReckonItem> getFee() {
        return fee;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public String getInv_type() {
        return inv_type;
    }

    public String getInv_payee() {
        return inv_payee;
    }

    public String getPostscript() {
        return postscript;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getAccount_no() {
        return account_no;
    }
}
