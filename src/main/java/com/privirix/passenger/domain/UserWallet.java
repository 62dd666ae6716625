/*
 * Holds one user's wallet record (id, balance, owner, type, status and currency), each as a
 * private field with a plain getter and setter and a Gson @SerializedName key equal to the field
 * name.
 */
package com.privirix.passenger.domain;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class UserWallet {

    /**
     * 主键Id
     */
    @SerializedName("userWalletId")
    private Long userWalletId;

    /**
     * 余额
     */
    @SerializedName("userWalletBalance")
    private BigDecimal userWalletBalance;

    /**
     * 用户ID
     */
    @SerializedName("userWalletUserId")
    private Long userWalletUserId;

    /**
     * 钱包类型
     */
    @SerializedName("userWalletType")
    private Integer userWalletType;

    /**
     * 钱包状态
     */
    @SerializedName("userWalletStatus")
    private Integer userWalletStatus;

    /**
     * 币种
     */
    @SerializedName("userWalletCurrency")
    private Integer userWalletCurrency;

    public Long getUserWalletId() {
        return userWalletId;
    }

    public void setUserWalletId(Long userWalletId) {
        this.userWalletId = userWalletId;
    }

    public BigDecimal getUserWalletBalance() {
        return userWalletBalance;
    }

    /**
     * Stores the balance as given, with no check for sign or scale; any rounding or limit must be
     * applied before calling.
     */
    public void setUserWalletBalance(BigDecimal userWalletBalance) {
        this.userWalletBalance = userWalletBalance;
    }

    public Long getUserWalletUserId() {
        return userWalletUserId;
    }

    public void setUserWalletUserId(Long userWalletUserId) {
        this.userWalletUserId = userWalletUserId;
    }

    public Integer getUserWalletType() {
        return userWalletType;
    }

    public void setUserWalletType(Integer userWalletType) {
        this.userWalletType = userWalletType;
    }

    public Integer getUserWalletStatus() {
        return userWalletStatus;
    }

    public void setUserWalletStatus(Integer userWalletStatus) {
        this.userWalletStatus = userWalletStatus;
    }

    /**
     * The currency is an Integer code here, whereas PayOrder and TransactionSummary hold their
     * currency as a String, so comparing them needs a mapping that this class does not define.
     */
    public Integer getUserWalletCurrency() {
        return userWalletCurrency;
    }

    public void setUserWalletCurrency(Integer userWalletCurrency) {
        this.userWalletCurrency = userWalletCurrency;
    }
}
