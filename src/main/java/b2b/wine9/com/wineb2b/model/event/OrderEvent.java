/*
 * Wraps one order, fixed at construction, to be sent as an event.
 */
package b2b.wine9.com.wineb2b.model.event;

import b2b.wine9.com.wineb2b.model.dao.Order;

public class OrderEvent {
    private Order order;

    public OrderEvent(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
