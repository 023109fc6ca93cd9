/*
 * Serializable account record: id, name, mobile, real name, email, gender, last login time and
 * several level and verification codes, each behind a plain getter and setter. The int codes are
 * stored as given and never checked against their documented values.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Values for wine_user_level, as its comment states: BIG_BUSINESS is 1 and SMALL_BUSINESS is
     * 2; an unset level stays 0 and matches neither.
     */
    public static final int BIG_BUSINESS = 1;
    public static final int SMALL_BUSINESS = 2;
    /**
     * Value 3 equals 1 | 2, so a bit test such as (v & 1) != 0 reads the store-area approval and
     * (v & 2) != 0 the contact approval.
     */
    private int wine_level_2_store_area; //大商家认证状态：0未认证，1店铺面积认证通过，2联系方式认证通过，3，同时认证通过
    /**
     * The explicit 0 equals the int default; it only makes the unverified starting state visible.
     */
    private int wine_user_verify_status = 0;//是否认证 0-未认证，1已认证
    private String phone_mob;//手机号
    private String real_name;//真实姓名
    private int wine_user_level;//用户等级 1-大商家 2-小商家
    private int user_id; //id
    private String user_name;
    private String email;
    private String feed_config;
    private String gender;
    /**
     * Stored as a long; nothing here fixes its time unit.
     */
    private long last_login;
    private String ugrade;

    public int getWine_level_2_store_area() {
        return wine_level_2_store_area;
    }

    public void setWine_level_2_store_area(int wine_level_2_store_area) {
        this.wine_level_2_store_area = wine_level_2_store_area;
    }

    public int getWine_user_verify_status() {
        return wine_user_verify_status;
    }

    public void setWine_user_verify_status(int wine_user_verify_status) {
        this.wine_user_verify_status = wine_user_verify_status;
    }

    public String getPhone_mob() {
        return phone_mob;
    }

    public void setPhone_mob(String phone_mob) {
        this.phone_mob = phone_mob;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public int getWine_user_level() {
        return wine_user_level;
    }

    public void setWine_user_level(int wine_user_level) {
        this.wine_user_level = wine_user_level;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFeed_config() {
        return feed_config;
    }

    public void setFeed_config(String feed_config) {
        this.feed_config = feed_config;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getLast_login() {
        return last_login;
    }

    public void setLast_login(long last_login) {
        this.last_login = last_login;
    }

    public String getUgrade() {
        return ugrade;
    }

    public void setUgrade(String ugrade) {
        this.ugrade = ugrade;
    }
}
