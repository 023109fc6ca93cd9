/*
 * Holds one name/value pair describing a product, as kept in Product's main attribute list.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;

public class GoodsAttrInfo implements Serializable {
    private String attr_name;
    private String attr_value;

    public String getAttr_name() {
        return attr_name;
    }

    public String getAttr_value() {
        return attr_value;
    }
}
