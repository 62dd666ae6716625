/*
 * Holds one row of a chat list: the chat's source and target pairs, one resolved counterpart, the
 * message text, a read flag, the creation time and a decoded avatar image. The class only stores
 * values through getters and setters. It mixes data that maps to JSON with the Android Bitmap, so
 * one instance can hold both a mapped value and an in-memory image.
 */
package com.privirix.passenger.domain.im;

import android.graphics.Bitmap;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class ImChatListVo {
    private Long chatId;

    private Integer chatLaunchType;

    private Integer chatSourceUserType;

    private Long chatSourceUserId;

    private Integer chatTargetUserType;

    private Long chatTargetUserId;

    /**
     * The targetUser fields form one resolved counterpart, apart from the chat's own source and
     * target pairs; nothing here keeps them consistent.
     */
    private Long targetUserId;

    private String targetUserName;

    private String targetUserAvatar;

    private Integer targetUserType;

    /**
     * Message text as given; no length or null rule is enforced.
     */
    private String content;

    /**
     * A primitive boolean, so it starts as false and can never be null, unlike the Boolean flags
     * in ImChatRecord. Its accessors are isConsume and setConsume, so tools that map by accessor
     * name see a property called consume.
     */
    private boolean isConsume;

    /**
     * Same pattern for fastjson2 and Jackson, so both agree on text such as 2024-01-05 09:30:00;
     * milliseconds and zone are not part of the text.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    /**
     * Decoded avatar image kept next to the targetUserAvatar string. Setting one does not change
     * the other, so code that swaps the avatar must update both.
     */
    private Bitmap avatarBitmap;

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

    public Long getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(Long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public Integer getTargetUserType() {
        return targetUserType;
    }

    public void setTargetUserType(Integer targetUserType) {
        this.targetUserType = targetUserType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isConsume() {
        return isConsume;
    }

    public void setConsume(boolean consume) {
        isConsume = consume;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getTargetUserAvatar() {
        return targetUserAvatar;
    }

    public void setTargetUserAvatar(String targetUserAvatar) {
        this.targetUserAvatar = targetUserAvatar;
    }

    public Bitmap getAvatarBitmap() {
        return avatarBitmap;
    }

    public void setAvatarBitmap(Bitmap avatarBitmap) {
        this.avatarBitmap = avatarBitmap;
    }
}
