/*
 * Holds one user's transaction totals for a single month and year: the summed amount, its currency
 * and the number of transactions. It is a Serializable bean whose private fields each have a plain
 * getter and setter, mapped by Gson through their @SerializedName keys.
 */
package com.privirix.passenger.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * <p>
 * 交易汇总信息
 * </p>
 *
 */
public class TransactionSummary implements Serializable {


    /**
     * 总览序号
     */
    @SerializedName(value = "summaryId")
    private Long summaryId;

    /**
     * 用户id
     */
    @SerializedName(value = "summaryUserId")
    private Long summaryUserId;

    /**
     * 周期交易总额
     */
    @SerializedName(value = "summaryAmount")
    private BigDecimal summaryAmount;

    /**
     * 币种
     */
    @SerializedName(value = "summaryCurrency")
    private String summaryCurrency;

    /**
     * 周期交易次数
     */
    @SerializedName(value = "summaryFrequency")
    private Integer summaryFrequency;

    /**
     * 月份
     */
    @SerializedName(value = "summaryMonth")
    private Integer summaryMonth;

    /**
     * 年份
     */
    @SerializedName(value = "summaryYears")
    private Integer summaryYears;

    public Long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

    public Long getSummaryUserId() {
        return summaryUserId;
    }

    public void setSummaryUserId(Long summaryUserId) {
        this.summaryUserId = summaryUserId;
    }

    /**
     * Compare amounts with compareTo, because BigDecimal equals also checks scale: 5.0 and 5.00
     * are not equal under equals.
     */
    public BigDecimal getSummaryAmount() {
        return summaryAmount;
    }

    public void setSummaryAmount(BigDecimal summaryAmount) {
        this.summaryAmount = summaryAmount;
    }

    public String getSummaryCurrency() {
        return summaryCurrency;
    }

    public void setSummaryCurrency(String summaryCurrency) {
        this.summaryCurrency = summaryCurrency;
    }

    public Integer getSummaryFrequency() {
        return summaryFrequency;
    }

    public void setSummaryFrequency(Integer summaryFrequency) {
        this.summaryFrequency = summaryFrequency;
    }

    public Integer getSummaryMonth() {
        return summaryMonth;
    }

    /**
     * Any Integer is accepted; nothing limits the month to a range or ties it to the year, and the
     * stored values are only as valid as the source.
     */
    public void setSummaryMonth(Integer summaryMonth) {
        this.summaryMonth = summaryMonth;
    }

    public Integer getSummaryYears() {
        return summaryYears;
    }

    public void setSummaryYears(Integer summaryYears) {
        this.summaryYears = summaryYears;
    }
}
