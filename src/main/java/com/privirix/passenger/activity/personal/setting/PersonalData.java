/*
 * Shows and edits the passenger's profile through avatar, nickname and gender rows, plus a save
 * button that sends the edits to the server. The profile is read from preferences into
 * passengerInfo, which drives what the rows display. passengerInfoBo starts with only the id and
 * phone and collects each edit. Row dialogs and the avatar upload write into both objects. The
 * save button posts passengerInfoBo and, on success, writes passengerInfo back to preferences. The
 * avatar row is redrawn through a main-looper handler that reads the bitmap cached under
 * mImageCacheKey.
 */
package com.privirix.passenger.activity.personal.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.FileRefTypeEnum;
import com.privirix.passenger.constant.enums.GenderTypeEnum;
import com.privirix.passenger.domain.FileBo;
import com.privirix.passenger.domain.FileVo;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.domain.PassengerInfoBo;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.BitMapUtil;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ImageCacheUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class PersonalData extends BaseFragment {

    private View view;

    private PassengerInfo passengerInfo;

    /**
     * Holds the id, the phone and the fields edited on this screen. It becomes the body of the
     * update request.
     */
    private PassengerInfoBo passengerInfoBo;

    private ImageCacheUtil imageCache;

    /**
     * Key used to look up the avatar bitmap in ImageCacheUtil. It starts as a fixed key and
     * becomes the picked file's name after a successful upload.
     */
    private String mImageCacheKey;

    private QMUIRadiusImageView radiusImage;

    /**
     * Avatar row. The handler replaces its custom accessory view with the current avatar.
     */
    private QMUICommonListItemView userHeadPicture;

    /**
     * Bound to the main looper, so messages sent from the upload callback thread are handled on
     * the main thread, where the avatar row's views are changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // A new image view is created for every message handled; it takes the place of the
            // one shown before.
            radiusImage = new QMUIRadiusImageView(view.getContext());

            Bitmap cache = imageCache.getCache(mImageCacheKey);
            // If nothing is cached under the key, the row keeps its previous accessory and the new
            // image view is never attached.
            if (null == cache) {
                return;
            }
            // The cached bitmap is scaled to 110 by 110 before it is shown.
            Bitmap bitmap = BitMapUtil.imageScale(cache, 110, 110);
            radiusImage.setImageBitmap(bitmap);

            radiusImage.setCornerRadius(50);
            // Clearing the accessory container first keeps a single avatar view in the row when
            // the handler runs again after an upload.
            userHeadPicture.getAccessoryContainerView().removeAllViews();
            userHeadPicture.addAccessoryCustomView(radiusImage);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept view already holds the rows, so they are built only with it.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_personal_data, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        imageCache = ImageCacheUtil.getInstance();
        mImageCacheKey = "head:portrait:cache:key";

        // Expects a passenger record stored under SysConstants.PASSENGER_DATA. Its id and phone
        // seed the request object.
        passengerInfo = GsonUtil.jsonToBean(ShareUtils.getString(view.getContext(), SysConstants.PASSENGER_DATA), PassengerInfo.class);
        passengerInfoBo = new PassengerInfoBo();
        passengerInfoBo.setPassengerId(passengerInfo.getPassengerId());
        passengerInfoBo.setPassengerPhone(passengerInfo.getPassengerPhone());

        QMUIRoundButton changePersonBtn = view.findViewById(R.id.change_person_btn);
        // postSync returns the response body directly, so the request runs on a pooled thread
        // rather than on the main thread.
        changePersonBtn.setOnClickListener((v)->
            ThreadPoolUnit.getCachedThreadPool().submit(()->{
                // Round-trips passengerInfoBo through JSON to turn its fields into the Map that
                // postSync takes.
                Map map = GsonUtil.jsonToBean(GsonUtil.toJsonStr(passengerInfoBo), Map.class);
                String postSync = ApiUtils.postSync(AppManager.getInstance().getTopActivity(), "/passengerClient/common/updateInfo", map, ApiUtils.setTokenHeader(view.getContext()), true);
                JsonResult jsonResult = JsonResult.getInstance(postSync);
                if (jsonResult.isSuccess()){
                    // The locally edited passengerInfo replaces the stored profile only after the
                    // server accepts. On failure, preferences keep the old profile while the rows
                    // still show the edits.
                    ShareUtils.putString(view.getContext(), SysConstants.PASSENGER_DATA, GsonUtil.toJsonStr(passengerInfo));
                    DialogUtil.showSuccess(getString(R.string.update_success));
                } else {
                    DialogUtil.showError(getString(R.string.update_fail) + jsonResult.getMsg());
                }
            })
        );
        Toolbar toolbar = view.findViewById(R.id.personal_data_toolbar);
        super.backToolbar(toolbar);
        personalDataGroup();
    }


    private void personalDataGroup() {
        QMUIGroupListView dataGroup = view.findViewById(R.id.personal_data_group);
        userHeadPicture = dataGroup.createItemView(getString(R.string.headImage));
        QMUICommonListItemView userNickName = dataGroup.createItemView(getString(R.string.nickName));
        userNickName.setDetailText(passengerInfo.getPassengerName());
        QMUICommonListItemView userGender = dataGroup.createItemView(getString(R.string.sex));

        // The stored sex value is mapped to its display name through GenderTypeEnum.
        userGender.setDetailText(GenderTypeEnum.fromValue(passengerInfo.getSex()).getName());

        userHeadPicture.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        // Draws the avatar row once at build time from whatever is cached under the initial key.
        handler.sendMessage(setMessage(200, null));

        userNickName.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        userGender.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        QMUIGroupListView.Section userInfo = QMUIGroupListView.newSection(view.getContext());
        userInfo.setShowSeparator(false);
        userInfo.addItemView(userHeadPicture, (v) -> {
            // The dialog receives the current cache key as an argument and reports a picked
            // picture's path through the callback. The callback uploads the file on a pooled
            // thread.
            AvatarPictureDialog changeHeadPictureDialog = new AvatarPictureDialog();
            changeHeadPictureDialog.setCameraPictureCallBack((picturePath) -> {
                File file = new File(picturePath);
                ThreadPoolUnit.getCachedThreadPool().submit(()->{
                    List<FileBo> fileList = new ArrayList<>();
                    fileList.add(new FileBo("passenger_avatar_picture", picturePath, file));
                    Map<String, Object> paramsMap = new HashMap<>();
                    // The upload is tied to this passenger's id as a passenger-avatar file.
                    paramsMap.put("refId", passengerInfo.getPassengerId());
                    paramsMap.put("refType", FileRefTypeEnum.PASSENGER_AVATAR.getValue());
                    // enqueue sends the request asynchronously, and the callbacks below run on
                    // OkHttp's thread rather than on the main thread.
                    ApiUtils.postUpload("/fileClient/file/uploadCover", paramsMap, fileList, ApiUtils.setTokenHeader(view.getContext())).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            DialogUtil.showError(getString(R.string.headImage_upload_fail));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String resultJson = response.body().string();
                            call.cancel();
                            JsonResult instance = JsonResult.getInstance(resultJson);
                            if (instance.isSuccess()) {
                                // A blank data field, or the literal text "null", ends handling
                                // without changing the profile or the row.
                                if(!(StrUtil.isNotBlank(instance.getDataJson()) && !instance.getDataJson().equals("null"))) {
                                    return;
                                }
                                // The same data is parsed twice. As a map it builds the avatar
                                // path: folder "img" and updateFileName "a.jpg" give
                                // "/upload/img/a.jpg". As a FileVo it is stored on the request
                                // object, so the new avatar is sent with the next save.
                                Map fileData = JSON.parseObject(instance.getDataJson(), Map.class);
                                FileVo fileVo = GsonUtil.jsonToBean(instance.getDataJson(), FileVo.class);
                                passengerInfo.setAvatar("/upload/" + fileData.get("folder") + "/" + fileData.get("updateFileName"));
                                passengerInfoBo.setAvatar(fileVo);
                                // The row is then redrawn from the cache under the picked file's
                                // name. This goes through the handler because the callback runs
                                // off the main thread.
                                mImageCacheKey = file.getName();
                                handler.sendMessage(setMessage(200, null));
                            } else {
                                DialogUtil.showError(getString(R.string.headImage_upload_fail));
                            }
                        }
                    });

                });
            });

            Bundle bundle = new Bundle();
            bundle.putString("imageCacheKey", mImageCacheKey);
            changeHeadPictureDialog.setArguments(bundle);
            // Shown with the child fragment manager, so the dialog belongs to this fragment.
            changeHeadPictureDialog.show(getChildFragmentManager(), "LocationPictureDialog");
        }).addItemView(userNickName, (v) -> {
            UpdateNikeNameDialog updateNikeNameDialog = new UpdateNikeNameDialog();
            // A nickname change updates the row, the displayed profile and the request together.
            // Nothing is sent until the save button is pressed.
            updateNikeNameDialog.setNikeNameCallBack((nickName) -> {
                userNickName.setDetailText(nickName);
                passengerInfo.setPassengerName(nickName);
                passengerInfoBo.setPassengerName(nickName);
            });
            Bundle bundle = new Bundle();
            // The current row text is handed to the dialog as its starting value.
            bundle.putString("nikeName", String.valueOf(userNickName.getDetailText()));
            updateNikeNameDialog.setArguments(bundle);
            updateNikeNameDialog.show(getChildFragmentManager(), "updateNikeName");
        }).addItemView(userGender, (v) -> {
            // The positions 0, 1 and 2 of the three items are used directly as sex values, so
            // choosing the second item stores 1. The current sex marks the checked item.
            new QMUIBottomSheet.BottomListSheetBuilder(getActivity())
                    .setGravityCenter(true)
                    .addItem(getString(R.string.man))
                    .addItem(getString(R.string.woman))
                    .addItem(getString(R.string.secrecy))
                    .setAddCancelBtn(true)
                    .setNeedRightMark(true)
                    .setCheckedIndex(passengerInfo.getSex())
                    .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                        userGender.setDetailText(GenderTypeEnum.fromValue(position).getName());
                        passengerInfo.setSex(position);
                        passengerInfoBo.setSex(position);
                        dialog.dismiss();
                    }).build().show();
        }).addTo(dataGroup);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
