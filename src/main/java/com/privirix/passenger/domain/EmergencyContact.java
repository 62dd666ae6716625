/*
 * Maps one emergency contact of a passenger to and from JSON, where each Gson key matches its
 * field name. It holds a contact id, an owning passenger id, a phone, a name and a deletion flag.
 */
package com.privirix.passenger.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmergencyContact implements Serializable {
    @SerializedName("contactId")
    private Long contactId;
    @SerializedName("passengerId")
    private Long passengerId;
    @SerializedName("contactPhone")
    private String contactPhone;
    @SerializedName("contactName")
    private String contactName;
    /**
     * A Boolean wrapper, so a reply without this key leaves null, which is neither true nor false.
     */
    @SerializedName("isDelete")
    private Boolean isDelete;

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public Long getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(Long passengerId) {
        this.passengerId = passengerId;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Because the accessor pair is getDelete and setDelete, getter-based mappers see a property
     * named delete, while Gson reads and writes isDelete through the field annotation.
     */
    public Boolean getDelete() {
        return isDelete;
    }

    public void setDelete(Boolean delete) {
        isDelete = delete;
    }

}
