/*
 * Write-only request body for editing a passenger's profile: every field is set through its
 * setter, and none can be read back from this class.
 */
package com.privirix.passenger.domain;

/**
 * 修改乘客资料的请求体，头像为上传后的文件信息
 */
public class PassengerInfoBo {

    private Long passengerId;

    private String passengerPhone;

    private String passengerName;

    private Integer sex;

    /**
     * Holds the uploaded file's folder and saved name as a FileVo, unlike PassengerInfo.avatar,
     * which is a path string.
     */
    private FileVo avatar;

    public void setPassengerId(Long passengerId) {
        this.passengerId = passengerId;
    }

    public void setPassengerPhone(String passengerPhone) {
        this.passengerPhone = passengerPhone;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setAvatar(FileVo avatar) {
        this.avatar = avatar;
    }
}
