/*
 * Holds one cart line with the server's values, plus client-only fields that let one flat list
 * show group titles, goods rows and group totals. Being transient, those fields are left out when
 * the object is serialized.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;

/**
 * Serializable, as it is kept in CartAmount.
 */
public class CartProduct implements Serializable {
    /**
     * Set on the client, not read from the server. type: 0 group title, 1 goods, 2 group total;
     * category is the group index; cateCount and checkedCount are used on title rows.
     */
    public transient int type, category, cateCount, checkedCount;

    /**
     * The fields below keep the server's key names and come from the response, unlike the
     * transient display fields above.
     */
    private int rec_id;
    private int user_id;
    private String session_id;
    private int goods_id;
    private String goods_name;
    private String goods_image;
    private double price;
    private int quantity;
    /**
     * Stored as given, not computed from price and quantity.
     */
    private double subtotal;
    private double currencyrate;
    private String currencysymbol;
    private String wine_sell_unit;
    private int wine_need_sellnum;//起订数量
    private int if_show;
    private int wine_is_sale;
    private int activity_id;
    private int isforward;
    /**
     * Has a setter, unlike most fields here, so the client can fill in or change the store name
     * after loading.
     */
    private String store_name;

    public int getRec_id() {
        return rec_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Changes only quantity; subtotal keeps its old value until setSubtotal is called, so callers
     * that change one usually need to update the other.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public double getCurrencyrate() {
        return currencyrate;
    }

    public String getCurrencysymbol() {
        return currencysymbol;
    }

    public String getWine_sell_unit() {
        return wine_sell_unit;
    }

    public int getWine_need_sellnum() {
        return wine_need_sellnum;
    }

    public int getIf_show() {
        return if_show;
    }

    public int getWine_is_sale() {
        return wine_is_sale;
    }

    public int getActivity_id() {
        return activity_id;
    }

    public int getIsforward() {
        return isforward;
    }

    public void setIsforward(int isforward) {
        this.isforward = isforward;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }
}
