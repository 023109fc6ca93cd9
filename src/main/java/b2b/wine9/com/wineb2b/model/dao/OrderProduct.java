/*
 * Holds one line of goods in an order preview, with id, name, image, price, quantity and currency
 * symbol all kept as strings, so any arithmetic needs parsing first.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;

/**
 * All strings, as they go straight into PaymentInfo.
 */
public class OrderProduct implements Serializable {
    private String goods_id,goods_name,goods_image,price,quantity,currencysymbol;

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getCurrencysymbol() {
        return currencysymbol;
    }
}
