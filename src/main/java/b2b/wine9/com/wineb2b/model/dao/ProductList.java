/*
 * Holds a list of products together with a total count sent alongside it.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.util.List;

public class ProductList {
    private int total_count;
    private List<Product> productlist;

    public int getTotal_count() {
        return total_count;
    }

    public List<Product> getProductlist() {
        return productlist;
    }
}
