/*
 * Holds a checkout preview: an overall amount and one Item per order group, each with its own
 * subtotal, shipping, fee breakdown, total and goods. Both levels are Serializable, so the whole
 * preview can be passed between screens.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;
import java.util.List;

public class OrderPreview implements Serializable {
    private double amount;
    private List<Item> items;

    public double getAmount() {
        return amount;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * One order group (warehouse); static, so it holds no reference to the outer preview.
     */
    public static class Item implements Serializable {
        private String order_name;
        private int isforward;
        /**
         * All totals arrive as doubles and nothing here computes them, so total_amount is shown as
         * sent rather than summed from its parts.
         */
        private double subtotal,shipping_fee,total_amount;
        /**
         * Four fixed fee amounts; the fee list below gives named fee lines instead.
         */
        private double wine_service_fee,wine_light_fee,wine_taxes_fee,other_fee_amount;
        /**
         * Sent when isforward is 1.
         */
        private List<ReckonItem> fee;
        /**
         * Goods come as OrderProduct, whose fields are all strings, unlike Product.
         */
        private List<OrderProduct> goodsinfo;

        public String getOrder_name() {
            return order_name;
        }

        public int getIsforward() {
            return isforward;
        }

        public double getSubtotal() {
            return subtotal;
        }

        public double getShipping_fee() {
            return shipping_fee;
        }

        public double getTotal_amount() {
            return total_amount;
        }

        public double getWine_service_fee() {
            return wine_service_fee;
        }

        public double getWine_light_fee() {
            return wine_light_fee;
        }

        public double getWine_taxes_fee() {
            return wine_taxes_fee;
        }

        public double getOther_fee_amount() {
            return other_fee_amount;
        }

        public List<ReckonItem> getFee() {
            return fee;
        }

        public List<OrderProduct> getGoodsinfo() {
            return goodsinfo;
        }
    }
}
