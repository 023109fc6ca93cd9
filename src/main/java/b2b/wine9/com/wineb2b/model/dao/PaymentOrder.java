/*
 * Holds one order to be paid: its id, number, amount and payment method code.
 */
package b2b.wine9.com.wineb2b.model.dao;

public class PaymentOrder {
    private int order_id;
    private String order_sn;
    /**
     * A String from the server, parsed when summed.
     */
    private String order_amount;
    private String payment_code;

    public int getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    /**
     * Returns the raw text, so a sum must parse each value; for example, "12.50" and "7.5" add up
     * to 20.0.
     */
    public String getOrder_amount() {
        return order_amount;
    }

    public String getPayment_code() {
        return payment_code;
    }
}
