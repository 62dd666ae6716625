/*
 * Holds a single chat message: its own id, the id of the chat it belongs to, the text, the sender
 * and receiver as type plus id pairs, and the receiver's read and delete flags. It also carries
 * decoded avatar images for both sides and a string key. The class is Serializable with a fixed
 * version id and holds no logic; callers set and read every field directly.
 */
package com.privirix.passenger.domain.im;

import android.graphics.Bitmap;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

public class ImChatRecord implements Serializable {
    /**
     * A fixed version id keeps the serialized form readable after the class is recompiled, as long
     * as field changes stay compatible. Without it the JVM derives an id from the class shape, and
     * any small edit would change it.
     */
    private static final long serialVersionUID = 1L;

    private Long chatRecordId;

    /**
     * Links this record to its ImChat through the same chatId value.
     */
    private Long chatId;

    private String chatRecordContent;

    /**
     * Record-level sender and receiver pairs follow the same type plus id scheme as ImChat, but
     * they describe this one message rather than the chat.
     */
    private Integer chatRecordSourceUserType;

    private Long chatRecordSourceUserId;

    private Integer chatRecordTargetUserType;

    private Long chatRecordTargetUserId;

    /**
     * Boolean wrappers allow three states: true, false, or null when unset. Callers that unbox
     * them need a null check, or unboxing throws.
     */
    private Boolean chatRecordTargetConsume;

    private Boolean chatRecordTargetDelete;

    /**
     * Decoded Bitmap objects rather than the URL strings used in ImChat.
     */
    private Bitmap chatSourceUserAvatar;

    private Bitmap chatTargetUserAvatar;

    /**
     * Shared pattern for fastjson2 and Jackson with second precision; milliseconds are not
     * written.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    /**
     * A plain string; nothing in this class reads or checks it.
     */
    private String nettyHandleKey;

    public Long getChatRecordId() {
        return chatRecordId;
    }

    public void setChatRecordId(Long chatRecordId) {
        this.chatRecordId = chatRecordId;
    }

    public Long getChatId() {
        return chatId;
    }

    public void setChatId(Long chatId) {
        this.chatId = chatId;
    }

    public String getChatRecordContent() {
        return chatRecordContent;
    }

    public void setChatRecordContent(String chatRecordContent) {
        this.chatRecordContent = chatRecordContent;
    }

    public Integer getChatRecordSourceUserType() {
        return chatRecordSourceUserType;
    }

    public void setChatRecordSourceUserType(Integer chatRecordSourceUserType) {
        this.chatRecordSourceUserType = chatRecordSourceUserType;
    }

    public Long getChatRecordSourceUserId() {
        return chatRecordSourceUserId;
    }

    public void setChatRecordSourceUserId(Long chatRecordSourceUserId) {
        this.chatRecordSourceUserId = chatRecordSourceUserId;
    }

    public Integer getChatRecordTargetUserType() {
        return chatRecordTargetUserType;
    }

    public void setChatRecordTargetUserType(Integer chatRecordTargetUserType) {
        this.chatRecordTargetUserType = chatRecordTargetUserType;
    }

    public Long getChatRecordTargetUserId() {
        return chatRecordTargetUserId;
    }

    public void setChatRecordTargetUserId(Long chatRecordTargetUserId) {
        this.chatRecordTargetUserId = chatRecordTargetUserId;
    }

    public Boolean getChatRecordTargetConsume() {
        return chatRecordTargetConsume;
    }

    public void setChatRecordTargetConsume(Boolean chatRecordTargetConsume) {
        this.chatRecordTargetConsume = chatRecordTargetConsume;
    }

    public Boolean getChatRecordTargetDelete() {
        return chatRecordTargetDelete;
    }

    public void setChatRecordTargetDelete(Boolean chatRecordTargetDelete) {
        this.chatRecordTargetDelete = chatRecordTargetDelete;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Bitmap getChatSourceUserAvatar() {
        return chatSourceUserAvatar;
    }

    public void setChatSourceUserAvatar(Bitmap chatSourceUserAvatar) {
        this.chatSourceUserAvatar = chatSourceUserAvatar;
    }

    public Bitmap getChatTargetUserAvatar() {
        return chatTargetUserAvatar;
    }

    public void setChatTargetUserAvatar(Bitmap chatTargetUserAvatar) {
        this.chatTargetUserAvatar = chatTargetUserAvatar;
    }

    public String getNettyHandleKey() {
        return nettyHandleKey;
    }

    public void setNettyHandleKey(String nettyHandleKey) {
        this.nettyHandleKey = nettyHandleKey;
    }
}
