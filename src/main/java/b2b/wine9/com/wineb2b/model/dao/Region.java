/*
 * Holds one region with its id, its parent's id, which links regions into a tree, and its name,
 * which toString returns.
 */
package b2b.wine9.com.wineb2b.model.dao;

public class Region {
    private int region_id;
    private int parent_id;
    private String region_name;

    public int getRegion_id() {
        return region_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    /**
     * The picker wheel draws each item's toString().
     */
    @Override
    public String toString() {
        // Returns null if no name has been set.
        return region_name;
    }
}
