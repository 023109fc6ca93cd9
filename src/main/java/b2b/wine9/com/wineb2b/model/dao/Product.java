/*
 * Holds one product in a shape shared by lists, detail pages and order goods: list fields such as
 * name, final price and sale flags; order fields such as image, price string and quantity; and a
 * description for the detail page. Each use reads only the fields that apply to it.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable because Order keeps its goods as Products and is saved in a Bundle.
 */
public class Product implements Serializable {
    private int goods_id;
    private String goods_name,wine_simple_desc,default_image,currencysymbol;
    /**
     * final_price is a double, but the order-goods price below is a String, so the two need
     * different handling.
     */
    private double final_price;
    /**
     * A String, as it is passed on with putString.
     */
    private String wine_sell_unit,wine_need_sellnum;
    private int wine_spec_number;
    private String wine_spec;
    /**
     * These flags are ints, not booleans.
     */
    private int if_show,wine_is_sale,isforward,is_collect;
    /**
     * GoodsAttrInfo is Serializable, so this list keeps the product serializable.
     */
    private List<GoodsAttrInfo> main_attr;
    // 订单商品
    private String goods_image,price;
    /**
     * An int here, while OrderProduct keeps quantity as a String.
     */
    private int quantity;
    // 商品详情（详情页第二页）
    private String description;

    public int getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getWine_simple_desc() {
        return wine_simple_desc;
    }

    public String getDefault_image() {
        return default_image;
    }

    public String getCurrencysymbol() {
        return currencysymbol;
    }

    public double getFinal_price() {
        return final_price;
    }

    public String getWine_sell_unit() {
        return wine_sell_unit;
    }

    public String getWine_need_sellnum() {
        return wine_need_sellnum;
    }

    public int getWine_spec_number() {
        return wine_spec_number;
    }

    public String getWine_spec() {
        return wine_spec;
    }

    public int getIf_show() {
        return if_show;
    }

    public int getWine_is_sale() {
        return wine_is_sale;
    }

    public int getIsforward() {
        return isforward;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public List<GoodsAttrInfo> getMain_attr() {
        return main_attr;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getDescription() {
        return description;
    }
}
