/*
 * Holds one filter attribute for product lists: its id, its name and the list of value strings
 * offered under it.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.util.List;

public class FilterAttr {
    private int attr_id;
    private String attr_name;
    private List<String> attr_value;

    public int getAttr_id() {
        return attr_id;
    }

    public String getAttr_name() {
        return attr_name;
    }

    public List<String> getAttr_value() {
        return attr_value;
    }
}
