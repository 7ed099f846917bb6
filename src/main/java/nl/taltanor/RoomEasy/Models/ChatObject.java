package nl.taltanor.RoomEasy.Models;

import java.util.Date;

/**
 * One message of a chat thread as ChatDetailActivity lists it and ChatAdapter shows it.
 */
public class ChatObject {

    /**
     * Whether the row shows the date header above the message.
     */
    public boolean showDate;

    private String senderId;
    private String msg;
    private Date createdAt;
    private String strDate;
    private String strDateWithTime;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public void setStrDateWithTime(String strDateWithTime) {
        this.strDateWithTime = strDateWithTime;
    }
}
