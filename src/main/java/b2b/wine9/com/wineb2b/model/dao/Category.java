/*
 * Holds one category node with its id and display value, and its subcategories as a list of the
 * same type, so the categories form a tree.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {
    private int id;
    private String value;
    /**
     * Empty, not null, for a leaf category.
     */
    private List<Category> children;

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public List<Category> getChildren() {
        return children;
    }
}
