/*
 * A mutable record for one SIP instant message or one protocol step. It carries the dialog
 * identifiers (Call-ID, tags, branch, sequence number), the sender and content, group fields and a
 * time stamp. It is Serializable with a fixed serialVersionUID. clone gives a shallow copy, so a
 * queued entry can be copied and given another type or status without changing the original.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import java.io.Serializable;

/**
 * One SIP instant message, or one step of its exchange, as kept in MessageQueue and saved with it.
 */
public class Message implements Serializable, Cloneable {
    /**
     * Must stay 1L, or data saved with this class no longer deserializes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * What the entry is, or what is sent for it.
     */
    public enum MessageType {
        /**
         * Java serialization stores enum constants by name. Renaming a constant breaks saved
         * messages; reordering does not.
         */
        IM_NONE,
        IM_SEND,                // our text, sent until answered
        IM_RECV,                // a received text, answered with 200 OK
        IM_100_TRYING,          // 100 Trying for our text
        IM_200_OK_SEND,
        IM_200_OK_RECV,         // 200 OK for our request
        IM_404_RECV,            // 404 for our request
        IM_ACK_SEND,            // sent once
        IM_ACK_RECV,
        IM_GROUP_SEND,          // our group event, sent until answered
        IM_GROUP_RECV,          // a received group event, answered once
        IM_GROUP_ACK_SEND,
        IM_GROUP_UPDATE_RECV    // a received group update, answered once
    }

    /**
     * What operation the entry stands for. A new Message has none, because msgStatus starts as
     * null.
     */
    public enum MessageStatus {
        IM_SEND_TRYING,
        IM_GROUP_CREATE,
        IM_GROUP_UPDATE_SUBJECT_CHANGE,
        IM_GROUP_UPDATE_ADD,
        IM_GROUP_UPDATE_REMOVE,
        IM_GROUP_QUERY,
        IM_GROUP_LEAVE
    }

    public boolean isSuccessful;
    /**
     * The strings start empty rather than null, so a getter called before its setter returns "".
     */
    public String msgContent = "";
    public String callID = "";
    /**
     * A new Message counts as outgoing text until setMsgType says otherwise.
     */
    public MessageType msgType = MessageType.IM_SEND;
    public boolean multiPart;
    public String multiPartNumber;

    private MessageStatus msgStatus;
    private String fromUser = "";
    private String fromTag = "";
    private String toTag = "";
    private String user = "";
    private String branch = "";
    private String groupId = "";
    private String groupName = "";
    private String groupMembers = "";
    /**
     * Both stay 0 until their setters are called.
     */
    private int sequenceNumber;
    private long timeStamp;

    @Override
    public Message clone() {
        try {
            // Shallow copy. Every field is a primitive, a String or an enum, so the copy shares no
            // mutable state with the original.
            return (Message) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable. Rethrowing unchecked keeps
            // clone free of a checked exception.
            throw new AssertionError(e);
        }
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(String groupMembers) {
        this.groupMembers = groupMembers;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    public void setMsgType(MessageType msgType) {
        this.msgType = msgType;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setToTag(String toTag) {
        this.toTag = toTag;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getFromTag() {
        return fromTag;
    }

    public String getToTag() {
        return toTag;
    }

    public String getUser() {
        return user;
    }

    public String getBranch() {
        return branch;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
