/*
 * Holds one user message with its type, content, time string, read flag and send type; the
 * client-only type field lets one list show both messages and a footer row.
 */
package b2b.wine9.com.wineb2b.model.dao;

public class Message {
    /**
     * Set on the client, not read from the server: 0 a message, 1 the list footer.
     */
    public transient int type;

    private int msg_id;
    private String message_type;
    private String content;
    private String add_time;
    private int is_read;
    private int sendtype;

    public int getMsg_id() {
        return msg_id;
    }

    public String getMessage_type() {
        return message_type;
    }

    public String getContent() {
        return content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public int getIs_read() {
        return is_read;
    }

    /**
     * Changes only this local copy of the read flag.
     */
    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getSendtype() {
        return sendtype;
    }
}
