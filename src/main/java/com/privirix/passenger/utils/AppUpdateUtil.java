/*
 * Drives in-app updates through the Play Core AppUpdateManager for one activity.
 * getUsableAppUpdate asks Play whether an update exists, then asks the backend on a pool thread
 * whether the update is forced and how many stale days still allow a flexible one. appUpdateType
 * then starts an immediate or flexible flow through the supplied launcher. An install-state
 * listener offers installation when a flexible download finishes. resume relaunches an interrupted
 * immediate update or re-offers the install, and destroy unregisters the listener.
 */
package com.privirix.passenger.utils;

import android.app.Activity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.domain.UpdateModule;

import org.apache.commons.lang3.ObjectUtils;

public class AppUpdateUtil {

    /**
     * Fallbacks used when the backend call fails or returns "null" data: force an immediate
     * update, with 7 stale days as the flexible limit.
     */
    private final static Boolean defImmediate = true;
    private final static Integer defFlexibleUpdateDays = 7;

    private Activity mContext;
    private AppUpdateManager mAppUpdateManager;
    private ActivityResultLauncher<IntentSenderRequest> mLauncher;
    /**
     * 0:柔性升级
     * 1:即时升级
     * null: 未知
     */
    private Integer updateType = null;

    public AppUpdateUtil(final Activity context, final AppUpdateManager appUpdateManager, final ActivityResultLauncher<IntentSenderRequest> launcher) {
        this.mContext = context;
        this.mLauncher = launcher;
        this.mAppUpdateManager = appUpdateManager;
    }

    public Integer getUpdateType() {
        return updateType;
    }

    /**
     * showLatestTip shows a warning when Play reports no update. useStaleDays turns on staleness
     * pacing in appUpdateType. versionName goes into the backend URL path.
     */
    public void getUsableAppUpdate(Boolean showLatestTip, Boolean useStaleDays, String versionName) {
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                    // Runs on a pool thread because getSync blocks; isInquiry set to true keeps a
                    // backend 500 from showing the system-error tip.
                    JsonResult jsonResult = JsonResult.getInstance(ApiUtils.getSync(mContext, "/passengerClient/basics/isNewest/" + SysConstants.APK_NAME +"/" + versionName, null, true));
                    if (jsonResult.isSuccess() && !"null".equals(jsonResult.getData())) {
                        UpdateModule module = GsonUtil.jsonToBean(String.valueOf(jsonResult.getData()), UpdateModule.class);
                        appUpdateType(appUpdateInfo,  module.ismIsForce(), module.getFlexibleUpdateDays(), useStaleDays);
                    } else {
                        appUpdateType(appUpdateInfo, defImmediate, defFlexibleUpdateDays, useStaleDays);
                    }
                });


            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                // Resetting the stored day counter to 0 lets the next available update pass the
                // updateDays <= stalenessDays check at once.
                ShareUtils.putInteger(mContext, "AppUpdateDays", 0);
                if (showLatestTip) {
                    DialogUtil.showWarn("当前应用已是最新版本");
                }
            }
            // A later check replaces the listener of the one before.
            if (updatedListener != null) {
                mAppUpdateManager.unregisterListener(updatedListener);
            }
            // Only DOWNLOADED leads to an action, offering to install the downloaded update.
            updatedListener = state -> {
                if (state.installStatus() == InstallStatus.DOWNLOADING) {
                    long bytesDownloaded = state.bytesDownloaded();
                    long totalBytesToDownload = state.totalBytesToDownload();
                } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    showAppUpdateConfirmationDialog();
                }
            };
            mAppUpdateManager.registerListener(updatedListener);
        });
    }

    /**
     * An immediate flow is used when the backend forces it or Play disallows flexible. Otherwise,
     * with useStaleDays, an update no more than flexibleUpdateDays stale gets a flexible flow only
     * once the stored count is reached, and the count moves 3 days past the current staleness.
     * With a limit of 7: staleness 2 with a stored 0 starts a flow and stores 5; staleness 4
     * returns early; staleness 5 prompts and stores 8; staleness 8 goes immediate.
     */
    private void appUpdateType(AppUpdateInfo appUpdateInfo, Boolean immediate, Integer flexibleUpdateDays, Boolean useStaleDays) {
        int updateType = 0;
        if (immediate || !appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            updateType = 1;
            mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, mLauncher,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
        } else {
            if (useStaleDays) {
                int stalenessDays = ObjectUtils.defaultIfNull(appUpdateInfo.clientVersionStalenessDays(), 0);
                // With nothing stored yet, the default equals stalenessDays, so the first check
                // starts the flexible flow.
                int updateDays = ShareUtils.getInteger(mContext, "AppUpdateDays", stalenessDays);
                if (stalenessDays <= flexibleUpdateDays) {
                    if (updateDays <= stalenessDays) {
                        mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, mLauncher,
                                AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build());
                        ShareUtils.putInteger(mContext, "AppUpdateDays", stalenessDays + 3);
                        updateType = 0;
                    } else {
                        // no update flow started, keep the previous type
                        return;
                    }
                } else {
                    updateType = 1;
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, mLauncher,
                            AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
                }
            } else {
                mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, mLauncher,
                        AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build());
            }
        }
        // The local variable starts at 0, so the flexible branch without useStaleDays also records
        // 0.
        this.updateType = updateType;
    }

    private InstallStateUpdatedListener updatedListener;

    /**
     * Only the install button acts, calling completeUpdate. After cancel, resume offers the prompt
     * again while the install status stays DOWNLOADED.
     */
    private void showAppUpdateConfirmationDialog() {
        MsgDialogContent content = new MsgDialogContent();
        content.setTitle("应用更新");
        content.setContent("新版本下载完成,是否立即安装");
        content.setOkBtnContent("安装");
        content.setCancelContent("稍候");
        MessageDialog dialog = DialogUtil.showMsgDialog(mContext, content, false);
        dialog.setOkButton((baseDialog, v) -> {
            mAppUpdateManager.completeUpdate();
            return false;
        }).setCancelButton((baseDialog, v) -> {
            return false;
        });
    }

    /**
     * Queries Play again: an immediate update already in progress is relaunched, and a finished
     * flexible download is offered for install again.
     */
    public void resume() {
        if (mAppUpdateManager != null) {
            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, mLauncher,
                            AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    showAppUpdateConfirmationDialog();
                }
            });
        }
    }

    /**
     * Unregisters the last listener set by getUsableAppUpdate, if any.
     */
    public void destroy() {
        if (mAppUpdateManager != null && updatedListener != null) {
            mAppUpdateManager.unregisterListener(updatedListener);
        }
    }
}
