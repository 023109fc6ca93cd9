/*
 * Recommendation entry pairing an activity id with two page strings; the public type field takes
 * one of VIEW_TYPE_SEARCH, VIEW_TYPE_PROMOTION or VIEW_TYPE_HELP and is assigned directly, not
 * through an accessor.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.io.Serializable;

public class Recommend implements Serializable {

    public final static int VIEW_TYPE_SEARCH = 0;
    public final static int VIEW_TYPE_PROMOTION = 1;
    public final static int VIEW_TYPE_HELP = 2;

    private int activity_id;
    private String activity_info_page;
    private String activity_main_page;
    /**
     * Defaults to 0, which equals VIEW_TYPE_SEARCH, when never assigned.
     */
    public int type;

    public int getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public String getActivity_info_page() {
        return activity_info_page;
    }

    public void setActivity_info_page(String activity_info_page) {
        this.activity_info_page = activity_info_page;
    }

    public String getActivity_main_page() {
        return activity_main_page;
    }

    public void setActivity_main_page(String activity_main_page) {
        this.activity_main_page = activity_main_page;
    }
}
