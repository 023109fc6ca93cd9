/*
 * Serializable price breakdown: goods amount and price, light, service, shipping and tax fees,
 * other fees and total, plus a list of itemised fee entries. Every amount is a String, so
 * arithmetic needs parsing first, and nothing here checks that the total matches its parts.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;
import java.util.List;

public class Reckon implements Serializable {
    /**
     * Kept as String, so values come back exactly as set; ToastUtil.parseDouble gives -1 for null,
     * empty or non-numeric text.
     */
    private String light_fee,goods_amount,service_fee,shipping_fee,
            tax_fee,total_price,other_fee_amount,goods_price;
    private List<ReckonItem> fee;
    public String getGoods_amount() {
        return goods_amount;
    }

    public void setGoods_amount(String goods_amount) {
        this.goods_amount = goods_amount;
    }

    public String getLight_fee() {
        return light_fee;
    }

    public void setLight_fee(String light_fee) {
        this.light_fee = light_fee;
    }

    public String getService_fee() {
        return service_fee;
    }

    public void setService_fee(String service_fee) {
        this.service_fee = service_fee;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public void setShipping_fee(String shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public String getTax_fee() {
        return tax_fee;
    }

    public void setTax_fee(String tax_fee) {
        this.tax_fee = tax_fee;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getOther_fee_amount() {
        return other_fee_amount;
    }

    public void setOther_fee_amount(String other_fee_amount) {
        this.other_fee_amount = other_fee_amount;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public List<ReckonItem> getFee() {
        return fee;
    }

    public void setFee(List<ReckonItem> fee) {
        this.fee = fee;
    }
}
