/*
 * Holds one delivery address: the recipient, the region by id and by name, the street address,
 * postcode and mobile number, plus the address id and user id. Every field has a setter, so the
 * object can be built or edited on the client and passed between screens as Serializable.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;

public class Consignee implements Serializable {
    private int addr_id;
    private int user_id;
    private String consignee;//收货人
    /**
     * region_id and region_name are separate fields with separate setters, so changing one does
     * not update the other.
     */
    private int region_id;
    private String region_name;
    private String address;
    private String zipcode;
    private String phone_mob;

    public int getAddr_id() {
        return addr_id;
    }

    public void setAddr_id(int addr_id) {
        this.addr_id = addr_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public int getRegion_id() {
        return region_id;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getPhone_mob() {
        return phone_mob;
    }

    public void setPhone_mob(String phone_mob) {
        this.phone_mob = phone_mob;
    }
}
