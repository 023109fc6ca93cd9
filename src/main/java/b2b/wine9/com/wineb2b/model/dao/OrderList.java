/*
 * Holds a list of orders with a total count; the list's key is camelCase orderList, unlike
 * total_count.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.util.List;

public class OrderList {
    private List<Order> orderList;
    private int total_count;

    public List<Order> getOrderList() {
        return orderList;
    }

    public int getTotal_count() {
        return total_count;
    }
}
