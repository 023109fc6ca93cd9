/*
 * Holds one saved search with the same fields as the history table: id, keyword, time added, user
 * id and count.
 */
package b2b.wine9.com.wineb2b.model.dao;

public class SearchHistory {
    private int id;
    private String keyword;
    private long addtime;
    private int uid;
    private int count;

    /**
     * There is no getId, so the id set here cannot be read back through this class.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
