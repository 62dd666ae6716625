/*
 * Binds a list of chat sessions to list rows, one ImChatListVo per row, showing the other party's
 * name, avatar, last message text and a time label. getView reuses a recycled row when one is
 * offered and rewrites every shown field on each call, so nothing from an earlier session carries
 * over.
 */
package com.privirix.passenger.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.hutool.core.date.DateUtil;

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.privirix.passenger.R;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.domain.im.ImChatListVo;

import java.util.Date;
import java.util.List;

/**
 * 聊天会话适配器
 */
public class ChatAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The adapter reads this list directly in every call rather than a copy, so the rows reflect
     * whatever the caller's list holds at that moment.
     */
    private final List<ImChatListVo> chatList;
    private final Integer userType;
    private final LayoutInflater inflate;

    public ChatAdapter(Context context, List<ImChatListVo> chatList) {
        this.context = context;
        this.chatList = chatList;
        this.userType = UserTypeEnum.PASSENGER.getValue();
        this.inflate = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order rather than naming a
        // particular session.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImChatListVo imChatListVo = chatList.get(position);

        // A new row is inflated only when no recycled view is offered; inflating with a null
        // parent means the root's layout params are not applied from a parent.
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.list_item_chat_session, null);
        }

        QMUISpanTouchFixTextView chatUserName = convertView.findViewById(R.id.chat_user_name);

        chatUserName.setText(imChatListVo.getTargetUserName());

        // The avatar is set on every bind; an item without a bitmap clears what a recycled row
        // showed.
        ImageView leftHeadPortrait = convertView.findViewById(R.id.left_head_portrait);
        leftHeadPortrait.setImageBitmap(imChatListVo.getAvatarBitmap());

        QMUISpanTouchFixTextView chatMsgTime = convertView.findViewById(R.id.chat_msg_time);

        // Sessions created before the start of today on the device clock get date plus time in the
        // yyyy-MM-dd HH:mm pattern, while those from today get HH:mm only, such as 09:05.
        if (DateUtil.compare(imChatListVo.getCreateTime(), DateUtil.beginOfDay(new Date())) < 0) {
            // 早于今天 显示日期
            chatMsgTime.setText(DateUtil.format(imChatListVo.getCreateTime(), "yyyy-MM-dd HH:mm"));
        } else {
            // 显示时间
            chatMsgTime.setText(DateUtil.format(imChatListVo.getCreateTime(), "HH:mm"));
        }

        QMUISpanTouchFixTextView chatContent = convertView.findViewById(R.id.chat_content);
        chatContent.setText(imChatListVo.getContent());

        return convertView;
    }
}
