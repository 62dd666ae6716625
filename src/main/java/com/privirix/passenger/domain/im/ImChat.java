/*
 * Holds one chat between two participants, each given as a user type plus a user id, with the
 * chat's avatar URLs and creation time. It is a plain bean with no logic, so any rule about which
 * side is source or target is kept by its callers.
 */
package com.privirix.passenger.domain.im;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

public class ImChat implements Serializable {

    private Long chatId;

    /**
     * Integer code whose meanings are not defined in this class.
     */
    private Integer chatLaunchType;

    /**
     * Source side of the chat: together with chatSourceUserId it identifies one participant,
     * because an id alone is read with its type.
     */
    private Integer chatSourceUserType;

    private Long chatSourceUserId;

    /**
     * The target pair mirrors the source pair; the two sides are separate fields, so a chat is
     * stored in one direction only.
     */
    private Integer chatTargetUserType;

    private Long chatTargetUserId;

    /**
     * Avatars are kept as strings here, unlike ImChatRecord, which holds decoded Bitmap objects.
     */
    private String chatSourceUserAvatar;

    private String chatTargetUserAvatar;

    /**
     * fastjson2 and Jackson are given the same pattern, so either library writes and reads the
     * same text, for example 2024-01-05 09:30:00. The pattern has seconds but no milliseconds or
     * zone, so finer precision is dropped.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    public Long getChatId() {
        return chatId;
    }

    public void setChatId(Long chatId) {
        this.chatId = chatId;
    }

    public Integer getChatLaunchType() {
        return chatLaunchType;
    }

    public void setChatLaunchType(Integer chatLaunchType) {
        this.chatLaunchType = chatLaunchType;
    }

    public Integer getChatSourceUserType() {
        return chatSourceUserType;
    }

    public void setChatSourceUserType(Integer chatSourceUserType) {
        this.chatSourceUserType = chatSourceUserType;
    }

    public Long getChatSourceUserId() {
        return chatSourceUserId;
    }

    public void setChatSourceUserId(Long chatSourceUserId) {
        this.chatSourceUserId = chatSourceUserId;
    }

    public Integer getChatTargetUserType() {
        return chatTargetUserType;
    }

    public void setChatTargetUserType(Integer chatTargetUserType) {
        this.chatTargetUserType = chatTargetUserType;
    }

    public Long getChatTargetUserId() {
        return chatTargetUserId;
    }

    public void setChatTargetUserId(Long chatTargetUserId) {
        this.chatTargetUserId = chatTargetUserId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getChatSourceUserAvatar() {
        return chatSourceUserAvatar;
    }

    public void setChatSourceUserAvatar(String chatSourceUserAvatar) {
        this.chatSourceUserAvatar = chatSourceUserAvatar;
    }

    public String getChatTargetUserAvatar() {
        return chatTargetUserAvatar;
    }

    public void setChatTargetUserAvatar(String chatTargetUserAvatar) {
        this.chatTargetUserAvatar = chatTargetUserAvatar;
    }

}
