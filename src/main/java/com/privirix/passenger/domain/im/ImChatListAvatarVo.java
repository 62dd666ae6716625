/*
 * Lists a chat together with one counterpart already resolved to an id, type, name and avatar,
 * next to the raw source and target pairs of the chat. It carries no time or message content, only
 * what is needed to show who the chat is with. Plain getters and setters with no checks; nothing
 * here ties the target fields to either side of the chat.
 */
package com.privirix.passenger.domain.im;

public class ImChatListAvatarVo {
    private Long chatId;

    private Integer chatSourceUserType;

    private Long chatSourceUserId;

    private Integer chatTargetUserType;

    private Long chatTargetUserId;

    /**
     * The target fields describe one resolved user and are separate from the chat's source and
     * target pairs. Setting one group does not update the other.
     */
    private Long targetUserId;

    /**
     * Avatar is a string here; ImChatListVo pairs a string like this with a decoded Bitmap.
     */
    private String targetUserAvatar;

    private String targetUserName;

    /**
     * Nullable Integer, so an absent type stays null instead of becoming 0.
     */
    private Integer targetUserType;

    public Long getChatId() {
        return chatId;
    }

    public void setChatId(Long chatId) {
        this.chatId = chatId;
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

    public String getTargetUserAvatar() {
        return targetUserAvatar;
    }

    public void setTargetUserAvatar(String targetUserAvatar) {
        this.targetUserAvatar = targetUserAvatar;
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
}
