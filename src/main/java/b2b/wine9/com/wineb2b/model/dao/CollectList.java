/*
 * Page of collected products with a total count; the count is set on its own and is not derived
 * from the list's size, so the two may differ.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.util.List;

public class CollectList {
    private List<Product> collectList;
    private int total_count;

    public List<Product> getCollectList() {
        return collectList;
    }

    public void setCollectList(List<Product> collectList) {
        this.collectList = collectList;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }
}
