/*
 * Describes one fare scheme: its code, name and city, the period it is valid, the owning
 * enterprise, and the fare parts (starting fare and mileage, charges beyond the starting mileage,
 * return, waiting-overtime and night charges), plus status, delete and default flags. It is a
 * plain Serializable bean: every field is private, with a getter and setter that store and return
 * values as given. No method here combines the parts into a price, and nothing checks that the
 * start time precedes the end time or that a fare is non-negative. Gson maps the fields by their
 * @SerializedName keys, and the two validity dates also carry a date pattern read by fastjson2 and
 * Jackson.
 */
package com.privirix.passenger.domain;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 计价方案
 */
public class PriceScheme implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable after compatible changes
     * such as adding a field, because the JVM will not derive a new one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 计价方案ID
     */
    @SerializedName(value = "schemeId")
    private Long schemeId;

    /**
     * 计价编码
     */
    @SerializedName(value = "schemeCode")
    private String schemeCode;

    /**
     * 计价名称
     */
    @SerializedName(value = "schemeName")
    private String schemeName;

    /**
     * 计价城市
     */
    @SerializedName(value = "schemeCity")
    private String schemeCity;

    /**
     * 计价方案生效时间（起）
     */
    @SerializedName(value = "schemeTakeEffectStartTime")
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date schemeTakeEffectStartTime;

    /**
     * 计价方案生效时间（止）
     */
    @SerializedName(value = "schemeTakeEffectEndTime")
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date schemeTakeEffectEndTime;

    /**
     * 所属企业id
     */
    @SerializedName(value = "schemeEnterpriseId")
    private Long schemeEnterpriseId;

    /**
     * 当时价格说明
     */
    @SerializedName(value = "schemeExplain")
    private String schemeExplain;

    /**
     * 起步费
     */
    @SerializedName(value = "schemeStartFare")
    private BigDecimal schemeStartFare;

    /**
     * 起步里程
     */
    @SerializedName(value = "schemeStartMileage")
    private BigDecimal schemeStartMileage;

    /**
     * 超起步里程单价
     */
    @SerializedName(value = "schemeBeyondSkipWatch")
    private Long schemeBeyondSkipWatch;

    /**
     * 超起步里程费
     */
    @SerializedName(value = "schemeBeyondStartFare")
    private BigDecimal schemeBeyondStartFare;

    /**
     * 返程里程
     */
    @SerializedName(value = "schemeReturnKm")
    private BigDecimal schemeReturnKm;

    /**
     * 返程费用
     */
    @SerializedName(value = "schemeReturnFare")
    private BigDecimal schemeReturnFare;

    /**
     * 等待超时时间
     */
    @SerializedName(value = "schemeWaitExceedMinute")
    private Integer schemeWaitExceedMinute;

    /**
     * 等待超时费
     */
    @SerializedName(value = "schemeWaitExceedFare")
    private BigDecimal schemeWaitExceedFare;

    /**
     * 里程行驶费
     */
    @SerializedName(value = "schemeTravelFare")
    private BigDecimal schemeTravelFare;

    /**
     * 夜间计价开始时间
     */
    @SerializedName(value = "schemeNightOtStartTime")
    private String schemeNightOtStartTime;

    /**
     * 夜间计价结束时间
     */
    @SerializedName(value = "schemeNightOtEndTime")
    private String schemeNightOtEndTime;

    /**
     * 夜间费用
     */
    @SerializedName(value = "schemeNightOtFare")
    private BigDecimal schemeNightOtFare;

    /**
     * 计价方案状态
     */
    @SerializedName(value = "status")
    private Integer status;
    /**
     * 是否删除
     */
    @SerializedName(value = "isDelete")
    private Boolean isDelete;
    /**
     * 是否默认
     */
    @SerializedName(value = "isDefault")
    private Boolean isDefault;

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public String getSchemeCode() {
        return schemeCode;
    }

    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public String getSchemeCity() {
        return schemeCity;
    }

    public void setSchemeCity(String schemeCity) {
        this.schemeCity = schemeCity;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes the scheme's validity
     * window; the end-time getter below behaves the same way.
     */
    public Date getSchemeTakeEffectStartTime() {
        return schemeTakeEffectStartTime;
    }

    public void setSchemeTakeEffectStartTime(Date schemeTakeEffectStartTime) {
        this.schemeTakeEffectStartTime = schemeTakeEffectStartTime;
    }

    public Date getSchemeTakeEffectEndTime() {
        return schemeTakeEffectEndTime;
    }

    /**
     * Accepts any Date, including one before the start time or null; no ordering is enforced here.
     */
    public void setSchemeTakeEffectEndTime(Date schemeTakeEffectEndTime) {
        this.schemeTakeEffectEndTime = schemeTakeEffectEndTime;
    }

    public Long getSchemeEnterpriseId() {
        return schemeEnterpriseId;
    }

    public void setSchemeEnterpriseId(Long schemeEnterpriseId) {
        this.schemeEnterpriseId = schemeEnterpriseId;
    }

    public String getSchemeExplain() {
        return schemeExplain;
    }

    public void setSchemeExplain(String schemeExplain) {
        this.schemeExplain = schemeExplain;
    }

    /**
     * Fare values are BigDecimal, so compare them with compareTo: 8.0 and 8.00 are compareTo-equal
     * but not equals-equal because their scales differ.
     */
    public BigDecimal getSchemeStartFare() {
        return schemeStartFare;
    }

    public void setSchemeStartFare(BigDecimal schemeStartFare) {
        this.schemeStartFare = schemeStartFare;
    }

    /**
     * Stored as given with no unit conversion; any fare arithmetic with it is done outside this
     * class.
     */
    public BigDecimal getSchemeStartMileage() {
        return schemeStartMileage;
    }

    public void setSchemeStartMileage(BigDecimal schemeStartMileage) {
        this.schemeStartMileage = schemeStartMileage;
    }

    /**
     * Unlike the BigDecimal fare fields this is a whole-number Long, so combining it with them
     * needs BigDecimal.valueOf(long) first, and a null unboxes with an exception.
     */
    public Long getSchemeBeyondSkipWatch() {
        return schemeBeyondSkipWatch;
    }

    public void setSchemeBeyondSkipWatch(Long schemeBeyondSkipWatch) {
        this.schemeBeyondSkipWatch = schemeBeyondSkipWatch;
    }

    public BigDecimal getSchemeBeyondStartFare() {
        return schemeBeyondStartFare;
    }

    public void setSchemeBeyondStartFare(BigDecimal schemeBeyondStartFare) {
        this.schemeBeyondStartFare = schemeBeyondStartFare;
    }

    public BigDecimal getSchemeReturnKm() {
        return schemeReturnKm;
    }

    public void setSchemeReturnKm(BigDecimal schemeReturnKm) {
        this.schemeReturnKm = schemeReturnKm;
    }

    public BigDecimal getSchemeReturnFare() {
        return schemeReturnFare;
    }

    public void setSchemeReturnFare(BigDecimal schemeReturnFare) {
        this.schemeReturnFare = schemeReturnFare;
    }

    /**
     * A boxed Integer that may be null; unboxing it for arithmetic without a null check throws.
     */
    public Integer getSchemeWaitExceedMinute() {
        return schemeWaitExceedMinute;
    }

    public void setSchemeWaitExceedMinute(Integer schemeWaitExceedMinute) {
        this.schemeWaitExceedMinute = schemeWaitExceedMinute;
    }

    public BigDecimal getSchemeWaitExceedFare() {
        return schemeWaitExceedFare;
    }

    public void setSchemeWaitExceedFare(BigDecimal schemeWaitExceedFare) {
        this.schemeWaitExceedFare = schemeWaitExceedFare;
    }

    public BigDecimal getSchemeTravelFare() {
        return schemeTravelFare;
    }

    public void setSchemeTravelFare(BigDecimal schemeTravelFare) {
        this.schemeTravelFare = schemeTravelFare;
    }

    /**
     * The night window bounds are plain Strings with no format annotation, so nothing here parses
     * or validates them, and comparing them to a clock time needs parsing by the caller.
     */
    public String getSchemeNightOtStartTime() {
        return schemeNightOtStartTime;
    }

    public void setSchemeNightOtStartTime(String schemeNightOtStartTime) {
        this.schemeNightOtStartTime = schemeNightOtStartTime;
    }

    public String getSchemeNightOtEndTime() {
        return schemeNightOtEndTime;
    }

    public void setSchemeNightOtEndTime(String schemeNightOtEndTime) {
        this.schemeNightOtEndTime = schemeNightOtEndTime;
    }

    public BigDecimal getSchemeNightOtFare() {
        return schemeNightOtFare;
    }

    public void setSchemeNightOtFare(BigDecimal schemeNightOtFare) {
        this.schemeNightOtFare = schemeNightOtFare;
    }


    /**
     * The status code values are not defined in this class; it stores whatever Integer it is
     * given.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * The accessors drop the is prefix, so property-based mappers such as Jackson see a property
     * named delete, while Gson reads the field and uses the key isDelete.
     */
    public Boolean getDelete() {
        return isDelete;
    }

    public void setDelete(Boolean delete) {
        isDelete = delete;
    }
    /**
     * Same naming as getDelete: bean mappers see the property default, and Gson uses the key
     * isDefault.
     */
    public Boolean getDefault() {
        return isDefault;
    }

    /**
     * The flag is a boxed Boolean that may be null, so test it with
     * Boolean.TRUE.equals(getDefault()) rather than unboxing it in a condition, which throws on
     * null.
     */
    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

}
