/*
 * Holds a list of messages together with a total count sent alongside it.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.util.List;

public class MsglistResult {
    private int total_count;
    private List<Message> message_list;

    public int getTotal_count() {
        return total_count;
    }

    public List<Message> getMessage_list() {
        return message_list;
    }
}
