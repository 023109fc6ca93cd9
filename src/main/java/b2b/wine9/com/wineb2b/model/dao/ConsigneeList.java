/*
 * Serializable list of consignee addresses plus a total count; total_count is held apart from
 * addrlist and not computed from its size, so the two can differ.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;
import java.util.List;

public class ConsigneeList implements Serializable {
    private List<Consignee> addrlist;
    private int total_count;

    public List<Consignee> getAddrlist() {
        return addrlist;
    }

    public void setAddrlist(List<Consignee> addrlist) {
        this.addrlist = addrlist;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }
}
