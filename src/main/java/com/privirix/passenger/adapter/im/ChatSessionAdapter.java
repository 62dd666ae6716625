/*
 * Binds a conversation's chat records to message rows, placing the current passenger's own
 * messages on the right and all others on the left, each beside the avatar bitmap passed to the
 * constructor. Which side a record takes depends on passenger data cached in shared storage; when
 * that cache is empty, getView starts a background request to fill it and binds with whatever is
 * stored at that moment. A time label above each message is shown, blanked or hidden by comparing
 * the record's time with the start of today and with the previous record, found through
 * getPreviousImChatRecord.
 */
package com.privirix.passenger.adapter.im;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.privirix.passenger.R;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.domain.im.ActivityUtil;
import com.privirix.passenger.domain.im.ImChatRecord;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 聊天会话适配器
 */
public class ChatSessionAdapter extends BaseAdapter {

    private final Context context;
    private final List<ImChatRecord> chatRecords;
    private final Integer userType;
    private final LayoutInflater inflate;
    /**
     * Drawn beside left-side rows, that is, messages not matched to the current passenger.
     */
    private final Bitmap chatSourceUserAvatar;
    /**
     * Drawn beside right-side rows, the current passenger's own messages.
     */
    private final Bitmap chatTargetUserAvatar;

    public ChatSessionAdapter(Context context, List<ImChatRecord> chatRecords, Bitmap chatSourceUserAvatar, Bitmap chatTargetUserAvatar) {
        this.context = context;
        this.chatRecords = chatRecords;
        this.userType = UserTypeEnum.PASSENGER.getValue();
        this.inflate = LayoutInflater.from(context);
        this.chatSourceUserAvatar = chatSourceUserAvatar;
        this.chatTargetUserAvatar = chatTargetUserAvatar;
    }

    @Override
    public int getCount() {
        return chatRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return chatRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImChatRecord imChatRecord = chatRecords.get(position);

        // Reusing a recycled row is possible because both branches below set the visibility of
        // every left and right view, so a row never keeps the previous record's side.
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.components_chat_msg, null);
        }

        QMUISpanTouchFixTextView time = convertView.findViewById(R.id.time);

        QMUISpanTouchFixTextView leftMsg = convertView.findViewById(R.id.left_msg);
        ImageView leftHeadPortrait = convertView.findViewById(R.id.left_head_portrait);
        LinearLayout leftLayout = convertView.findViewById(R.id.left_layout);

        QMUISpanTouchFixTextView rightMsg = convertView.findViewById(R.id.right_msg);
        ImageView rightHeadPortrait = convertView.findViewById(R.id.right_head_portrait);
        LinearLayout rightLayout = convertView.findViewById(R.id.right_layout);

        // Read again on each bind; this cached passenger JSON decides below whether a record was
        // sent by the current passenger.
        String passengerData = ShareUtils.getString(ActivityUtil.getActivity(), SysConstants.PASSENGER_DATA);

        if (chatRecords.size() == 0) {
            return convertView;
        }

        // 读取乘客数据 如果不存在则重新获取
        if (StringUtils.isEmpty(passengerData)) {
            // 开启新线程
            ThreadPoolUnit.getCachedThreadPool().execute(() -> {
                // 需要使用此手机号去获取乘客信息 然后将乘客数据写入到缓存中
                String phoneArea = ShareUtils.getString(ActivityUtil.getActivity(), SysConstants.AREA_CODE);
                String phone = ShareUtils.getString(ActivityUtil.getActivity(), SysConstants.USER_PHONE);
                // Runs on a pooled thread, so the blocking getSync call, whose path is built from
                // the stored area code and phone and which carries the token header, does not hold
                // up binding on the UI thread.
                JsonResult jsonResult = JsonResult.getInstance(ApiUtils.getSync((Activity) context, "/passengerClient/common/getPhone/" + phoneArea + "/" + phone, ApiUtils.setTokenHeader(context)));
                if (jsonResult.isSuccess()) {
                    // Only a successful response is written; otherwise the store stays empty and
                    // the next bind starts another request.
                    ShareUtils.putString(ActivityUtil.getActivity(), SysConstants.PASSENGER_DATA, jsonResult.getDataJson());
                }
            });
        }

        // When the first read was empty, the store is read once more in case the background
        // request has already written it; otherwise the first read is used as is.
        PassengerInfo passengerInfo = GsonUtil.jsonToBean(
                StringUtils.isEmpty(passengerData) && !ShareUtils.getString(ActivityUtil.getActivity(), SysConstants.PASSENGER_DATA).equals("") ?
                        ShareUtils.getString(ActivityUtil.getActivity(), SysConstants.PASSENGER_DATA)
                        : passengerData
                , PassengerInfo.class);

        // A row goes on the right only when both the sender type equals userType and the sender id
        // equals the cached passenger id; every other record goes on the left, as do all rows
        // while no passenger data is cached yet.
        if (passengerInfo != null && imChatRecord.getChatRecordSourceUserType().equals(userType) && imChatRecord.getChatRecordSourceUserId().equals(passengerInfo.getPassengerId())) {
            leftLayout.setVisibility(View.GONE);
            leftMsg.setVisibility(View.GONE);
            leftHeadPortrait.setVisibility(View.GONE);

            rightLayout.setVisibility(View.VISIBLE);
            rightHeadPortrait.setVisibility(View.VISIBLE);
            rightMsg.setVisibility(View.VISIBLE);
            rightMsg.setText(imChatRecord.getChatRecordContent());

            // With a null bitmap nothing is set, so the ImageView keeps whatever image it already
            // held.
            if (ObjectUtils.isNotEmpty(chatTargetUserAvatar)) {
                rightHeadPortrait.setImageBitmap(chatTargetUserAvatar);
            }
        } else {
            rightLayout.setVisibility(View.GONE);
            rightHeadPortrait.setVisibility(View.GONE);
            rightMsg.setVisibility(View.GONE);

            leftLayout.setVisibility(View.VISIBLE);
            leftMsg.setVisibility(View.VISIBLE);
            leftHeadPortrait.setVisibility(View.VISIBLE);
            leftMsg.setText(imChatRecord.getChatRecordContent());

            if (ObjectUtils.isNotEmpty(chatSourceUserAvatar)) {
                leftHeadPortrait.setImageBitmap(chatSourceUserAvatar);
            }
        }

        // 如果信息的时间早于今日则显示日期和时间

        // 如果两条消息时间相去120秒以内则不显示时间 相去不少于120秒则显示时间

        if (DateUtil.compare(imChatRecord.getCreateTime(), DateUtil.beginOfDay(new Date())) < 0) {
            // 早于今天 显示日期
            time.setVisibility(View.VISIBLE);
            // Before today, the first record always shows date and time; a later one shows them
            // only when at least 120 seconds after the previous record, otherwise the label stays
            // visible with empty text and keeps its space. For example, previous 10:00:00 and
            // current 10:01:59 give 119 seconds and a blank label, while 10:02:00 gives 120 and
            // shows the time.
            ImChatRecord imChatRecordUp = getPreviousImChatRecord(position);
            if (imChatRecordUp == null) {
                time.setText(DateUtil.format(imChatRecord.getCreateTime(), "yyyy-MM-dd HH:mm"));
            }else {
                long between = DateUtil.between(imChatRecordUp.getCreateTime(), imChatRecord.getCreateTime(), DateUnit.SECOND);
                if (between >= 120) {
                    time.setText(DateUtil.format(imChatRecord.getCreateTime(), "yyyy-MM-dd HH:mm"));
                }else {
                    time.setText("");
                }
            }

        } else {
            // 显示时间
            ImChatRecord imChatRecordUp = getPreviousImChatRecord(position);
            // For today, HH:mm appears only when the gap to the previous record is at least 120
            // seconds; the first record, having no predecessor, gets no label, and a short gap
            // hides it with GONE so it takes no space.
            if (imChatRecordUp != null) {
                long between = DateUtil.between(imChatRecordUp.getCreateTime(), imChatRecord.getCreateTime(), DateUnit.SECOND);
                if (between >= 120) {
                    time.setText(DateUtil.format(imChatRecord.getCreateTime(), "HH:mm"));
                    time.setVisibility(View.VISIBLE);
                }else {
                    time.setVisibility(View.GONE);
                }
            } else {
                time.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 获取上一条记录，不存在时返回 null
     */
    private ImChatRecord getPreviousImChatRecord(int position) {
        try {
            // For position 0 this asks for index -1; the list's IndexOutOfBoundsException is
            // caught and turned into null, which both callers treat as there being no previous
            // record.
            return (ImChatRecord) this.getItem(position - 1);
        } catch (Exception e) {
            return null;
        }
    }
}
