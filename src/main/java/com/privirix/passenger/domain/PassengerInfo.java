/*
 * Profile of the logged-in passenger, mapped to and from JSON. The id, phone, area code and RTC
 * user id are only read here, while the name, avatar and sex can also be changed through setters.
 * Boxed fields stay null when the JSON lacks them.
 */
package com.privirix.passenger.domain;

/**
 * 登录乘客的资料，以 JSON 存于 SysConstants.PASSENGER_DATA
 */
public class PassengerInfo {

    /**
     * 乘客ID
     */
    private Long passengerId;

    /**
     * 昵称
     */
    private String passengerName;

    /**
     * 手机号
     */
    private String passengerPhone;

    /**
     * 手机区号，如 853
     */
    private String areaCode;

    /**
     * 头像路径，如 /upload/folder/name.jpg
     */
    private String avatar;

    /**
     * 性别，见 GenderTypeEnum
     */
    private Integer sex;

    /**
     * 音视频通话用户ID
     */
    private Long rtcUserId;

    public Long getPassengerId() {
        return passengerId;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerPhone() {
        return passengerPhone;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Boxed Integer, so it reads as null when no sex was stored rather than as 0.
     */
    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /**
     * Only read in this class; no setter or constructor here assigns it, so it keeps whatever
     * value the JSON mapping filled in.
     */
    public Long getRtcUserId() {
        return rtcUserId;
    }
}
