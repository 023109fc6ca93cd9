/*
 * Holds a cart total and its split into per-store groups, each with its products, amount, summed
 * quantity and store name. The classes only store and return values; the totals are set from
 * outside and never recomputed here, so they may differ from the goods lists.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;
import java.util.List;

public class CartAmount implements Serializable {
    private double total_amount;
    private List<CartCategory> productlist;
    public double getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public List<CartCategory> getProductlist() {
        return productlist;
    }

    public void setProductlist(List<CartCategory> productlist) {
        this.productlist = productlist;
    }


    /**
     * Inner, non-static class, so each instance is tied to a CartAmount and is created through
     * one; Java serialization of a group also writes that outer object.
     */
    public class CartCategory implements Serializable{
        private double amount;//店铺金额
        /**
         * Null until set; nothing here fills or checks it.
         */
        private List<CartProduct> goods;
        private int isforward;
        private int quantity;//店铺所有产品数量总和
        private String store_name;//店铺名字
        private int wine_user_level;//用户等级

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public List<CartProduct> getGoods() {
            return goods;
        }

        public void setGoods(List<CartProduct> goods) {
            this.goods = goods;
        }

        public int getIsforward() {
            return isforward;
        }

        public void setIsforward(int isforward) {
            this.isforward = isforward;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public String getStore_name() {
            return store_name;
        }

        public void setStore_name(String store_name) {
            this.store_name = store_name;
        }

        public int getWine_user_level() {
            return wine_user_level;
        }

        public void setWine_user_level(int wine_user_level) {
            this.wine_user_level = wine_user_level;
        }
    }


}
