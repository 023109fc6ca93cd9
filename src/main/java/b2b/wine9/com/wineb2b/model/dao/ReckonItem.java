/*
 * Holds one named fee line, a label and an amount, and is Serializable so Order and
 * OrderPreview.Item can keep lists of it.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;

public class ReckonItem implements Serializable {
    private String name;
    private double price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
