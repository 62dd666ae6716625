/*
 * Describes one driver account: area, name, phone, linked driver id, profile flags and level,
 * status, last login, current service order ids, and an id for a separate real-time user. It is a
 * mutable bean with no logic. Callers build it through setters and read it through getters, and no
 * field is checked or derived from another.
 */
package com.privirix.passenger.domain.im;

import java.util.Date;

public class Motorist {
    private String areaCode;

    /**
     * The field is named isNeedOperation, but its accessors are getNeedOperation and
     * setNeedOperation, so accessor-based mapping sees the property needOperation. As a Boolean it
     * can be null, which is distinct from false.
     */
    private Boolean isNeedOperation;

    private Long motoristId;

    private String motoristName;

    private String motoristPhone;

    /**
     * Separate from motoristId; this class does not link the two ids.
     */
    private Long driverId;

    /**
     * Integer code with no meaning defined in this class; null when not set.
     */
    private Integer sex;

    private String avatar;

    /**
     * Same naming as isNeedOperation: the accessors expose perfectInfo, and the wrapper allows
     * null.
     */
    private Boolean isPerfectInfo;

    /**
     * Integer level with no range enforced here.
     */
    private Integer perfectHierarchy;

    private Integer status;

    private String loginIp;

    /**
     * Unlike the dates in the chat classes, this field has no format annotation, so its JSON form
     * follows each serializer's default date handling.
     */
    private Date loginDate;

    /**
     * Both order ids are nullable Longs, so no current order is shown as null, not 0.
     */
    private Long serviceOrderId;

    private Long serviceOrderSubscribeId;

    /**
     * Several assignment ids are kept in one string; any splitting into separate ids happens
     * outside this class.
     */
    private String serviceOrderAssignIds;

    /**
     * Nullable Long, set separately from motoristId and driverId.
     */
    private Long rtcUserId;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public Boolean getNeedOperation() {
        return isNeedOperation;
    }

    public void setNeedOperation(Boolean needOperation) {
        isNeedOperation = needOperation;
    }

    public Long getMotoristId() {
        return motoristId;
    }

    public void setMotoristId(Long motoristId) {
        this.motoristId = motoristId;
    }

    public String getMotoristName() {
        return motoristName;
    }

    public void setMotoristName(String motoristName) {
        this.motoristName = motoristName;
    }

    public String getMotoristPhone() {
        return motoristPhone;
    }

    public void setMotoristPhone(String motoristPhone) {
        this.motoristPhone = motoristPhone;
    }

    public Long getDriverId() {
        return driverId;
    }

    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Boolean getPerfectInfo() {
        return isPerfectInfo;
    }

    public void setPerfectInfo(Boolean perfectInfo) {
        isPerfectInfo = perfectInfo;
    }

    public Integer getPerfectHierarchy() {
        return perfectHierarchy;
    }

    public void setPerfectHierarchy(Integer perfectHierarchy) {
        this.perfectHierarchy = perfectHierarchy;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public Date getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(Date loginDate) {
        this.loginDate = loginDate;
    }

    public Long getServiceOrderId() {
        return serviceOrderId;
    }

    public void setServiceOrderId(Long serviceOrderId) {
        this.serviceOrderId = serviceOrderId;
    }

    public Long getServiceOrderSubscribeId() {
        return serviceOrderSubscribeId;
    }

    public void setServiceOrderSubscribeId(Long serviceOrderSubscribeId) {
        this.serviceOrderSubscribeId = serviceOrderSubscribeId;
    }

    public String getServiceOrderAssignIds() {
        return serviceOrderAssignIds;
    }

    public void setServiceOrderAssignIds(String serviceOrderAssignIds) {
        this.serviceOrderAssignIds = serviceOrderAssignIds;
    }

    public Long getRtcUserId() {
        return rtcUserId;
    }

    public void setRtcUserId(Long rtcUserId) {
        this.rtcUserId = rtcUserId;
    }
}
