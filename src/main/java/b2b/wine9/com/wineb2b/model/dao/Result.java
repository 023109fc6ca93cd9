package b2b.wine9.com.wineb2b.model.dao;

import java.util.List;

public class Result<T> {
    /**
     * 200 means success; any other value carries the reason in statusMsg.
     */
    private int status;
    private String statusMsg;
    private List<T> result;

    public int getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public List<T> getResult() {
        return result;
    }
}
