/*
 * Read-only update policy; both fields are boxed, so either one may be null when it is absent.
 */
package com.privirix.passenger.domain;

/**
 * 应用更新策略：是否强制更新，灵活更新的提示天数
 */
public class UpdateModule {

    /**
     * 是否强制更新
     */
    private Boolean mIsForce;

    /**
     * 灵活更新天数
     */
    private Integer flexibleUpdateDays;

    public Boolean ismIsForce() {
        return mIsForce;
    }

    public Integer getFlexibleUpdateDays() {
        return flexibleUpdateDays;
    }
}
