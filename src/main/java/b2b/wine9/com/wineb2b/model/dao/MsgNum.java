package b2b.wine9.com.wineb2b.model.dao;

import com.google.gson.annotations.SerializedName;

public class MsgNum {
    /**
     * The server's key is "new", which is a Java keyword.
     */
    @SerializedName("new")
    private int newNum;

    public int getNew() {
        return newNum;
    }
}
