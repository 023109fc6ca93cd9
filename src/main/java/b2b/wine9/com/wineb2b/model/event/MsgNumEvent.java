/*
 * Mutable carrier for a single MsgNum: the constructor sets it, setNum can swap it, and null
 * passes through unchecked.
 */
package b2b.wine9.com.wineb2b.model.event;

import b2b.wine9.com.wineb2b.model.dao.MsgNum;

public class MsgNumEvent{
    private MsgNum num;

    public MsgNumEvent(MsgNum num) {
        this.num = num;
    }

    public MsgNum getNum() {
        return num;
    }

    public void setNum(MsgNum num) {
        this.num = num;
    }
}
