/*
 * Holder for one promoted product despite the List in its name: it keeps no collection, only id,
 * name, price and display fields, each read and written through a getter and setter with no
 * checks.
 */
package b2b.wine9.com.wineb2b.model.dao;

public class PromotionList {
    /**
     * An int, so ids must fit in 32 bits.
     */
    private int goods_id;
    private String goods_name;
    /**
     * Price is a double and the currency symbol a separate String, so showing a price means
     * joining the two; a double may not hold a decimal amount exactly.
     */
    private double final_price;
    /**
     * Several String fields share one declaration; each still has its own getter and setter below.
     */
    private String currencysymbol,description,default_image,wine_spec;
    private int wine_spec_number;
    private String wine_sell_unit,wine_simple_desc;
    /**
     * Defaults to 0 when never set; no lower bound is enforced.
     */
    private int wine_need_sellnum;

    public String getCurrencysymbol() {
        return currencysymbol;
    }

    public void setCurrencysymbol(String currencysymbol) {
        this.currencysymbol = currencysymbol;
    }

    public double getFinal_price() {
        return final_price;
    }

    public void setFinal_price(double final_price) {
        this.final_price = final_price;
    }

    public String getWine_sell_unit() {
        return wine_sell_unit;
    }

    public void setWine_sell_unit(String wine_sell_unit) {
        this.wine_sell_unit = wine_sell_unit;
    }

    public int getWine_need_sellnum() {
        return wine_need_sellnum;
    }

    public void setWine_need_sellnum(int wine_need_sellnum) {
        this.wine_need_sellnum = wine_need_sellnum;
    }

    public int getWine_spec_number() {
        return wine_spec_number;
    }

    public void setWine_spec_number(int wine_spec_number) {
        this.wine_spec_number = wine_spec_number;
    }

    public String getWine_spec() {
        return wine_spec;
    }

    public void setWine_spec(String wine_spec) {
        this.wine_spec = wine_spec;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getDefault_image() {
        return default_image;
    }

    public void setDefault_image(String default_image) {
        this.default_image = default_image;
    }

    public String getWine_simple_desc() {
        return wine_simple_desc;
    }

    public void setWine_simple_desc(String wine_simple_desc) {
        this.wine_simple_desc = wine_simple_desc;
    }
}
