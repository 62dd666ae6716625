/*
 * Shows the passenger's chat list and keeps it current. The list is loaded on create, and again
 * whenever a fragment view under this activity's fragment manager is destroyed. Each load gets the
 * chat map from the base class, then on a pooled thread sends the chat ids to the server for the
 * other party's avatar. It refreshes changed avatar bitmaps, saves the map with Hawk and, on the
 * UI thread, refills the adapter's list newest first. Tapping a row opens a session with the other
 * party in the chat_session_list container.
 */
package com.privirix.passenger.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.hutool.core.collection.CollUtil;

import com.orhanobut.hawk.Hawk;
import com.privirix.passenger.R;
import com.privirix.passenger.adapter.im.ChatAdapter;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.im.ActivityUtil;
import com.privirix.passenger.domain.im.ImChatListAvatarVo;
import com.privirix.passenger.domain.im.ImChatListVo;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;
import com.privirix.passenger.utils.im.BitMapUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class ChatActivity extends BaseActivity {

    /**
     * Taken from ActivityUtil rather than this; the adapter, API calls and UI-thread posts all use
     * it.
     */
    private Activity activity;
    /**
     * Chat id to chat, as handed over by loadImChatList; refreshed avatars are written back here
     * before it is saved under CHAT_IM_KEY.
     */
    private Map<Long, ImChatListVo> chatMap;
    /**
     * The same instance is held by ChatAdapter, so it is only cleared and refilled, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<ImChatListVo> chatList;
    private ListView chatListView;
    private ChatAdapter adapter;

    /**
     * Registered non-recursively, so only fragments directly under this activity's manager trigger
     * a reload.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            activity.runOnUiThread(() -> loadImChat());
            super.onFragmentViewDestroyed(fm, f);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        activity = ActivityUtil.getActivity();
        // Must exist before initListView, because the adapter keeps this exact list.
        chatList = new ArrayList<>();

        // Registered before the first load, so any fragment closed later reloads the list.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
        super.getPassenger();
        initListView();

        // Runs after initListView, because a successful load notifies the adapter.
        loadImChat();
    }

    /**
     * 加载会话列表，并刷新有变化的对方头像
     */
    private void loadImChat() {
        super.loadImChatList((chatMap) -> {
            BitMapUtil bitMapUtil = BitMapUtil.getInstance();
            this.chatMap = chatMap;
            // A snapshot of the ids for the background request; an empty map sends nothing, shows
            // no dialog and leaves the list as it is.
            List<Long> chatIds = new ArrayList<>(this.chatMap.keySet());
            if(CollUtil.isNotEmpty(chatIds)) {
                DialogUtil.showWait(getString(R.string.load_data));
                ThreadPoolUnit.getCachedThreadPool().execute(() -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("chatSourceUserType", UserTypeEnum.PASSENGER.getValue());
                    params.put("chatIds", chatIds);
                    JsonResult jsonResult = JsonResult.getInstance(ApiUtils.postSync(activity, "/im/chat/getChatAvatarListByChatIds", params, ApiUtils.setTokenHeader(activity), true));
                    if(jsonResult.isSuccess()) {
                        List<ImChatListAvatarVo> chatAvatarList = GsonUtil.jsonStrToBeanList(jsonResult.getDataJson(), ImChatListAvatarVo.class);
                        List<ImChatListVo> chats = new LinkedList<>();
                        chatAvatarList.forEach(avatarVo -> {
                            ImChatListVo chat = chatMap.get(avatarVo.getChatId());
                            // Refreshes only when the server avatar is non-blank, the chat is
                            // known locally and its stored avatar is non-empty and different. For
                            // example, stored "a.png" with server "b.png" loads LOCATION +
                            // "b.png"; an equal or blank value keeps the chat unchanged.
                            if(ObjectUtils.isNotEmpty(avatarVo.getTargetUserAvatar()) && StringUtils.isNotBlank(avatarVo.getTargetUserAvatar()) && chat != null && ObjectUtils.isNotEmpty(chat.getTargetUserAvatar()) && !chat.getTargetUserAvatar().equals(avatarVo.getTargetUserAvatar())) {
                                String avatarUrl = ApiConstants.LOCATION + avatarVo.getTargetUserAvatar();
                                // The cache is keyed by the full URL, so an avatar already cached
                                // is not downloaded again.
                                Bitmap bitmap = bitMapUtil.getBitmapFromCache(avatarUrl);
                                if(bitmap == null) {
                                    bitmap = BitMapUtil.getBitMapFromUrl(avatarUrl);
                                    bitMapUtil.putBitmapToCache(avatarUrl, bitmap);
                                }

                                chat.setTargetUserAvatar(avatarVo.getTargetUserAvatar());
                                chat.setAvatarBitmap(bitmap);
                                chatMap.put(avatarVo.getChatId(), chat);
                            }
                            // Every chat in the response is added, changed or not, so the shown
                            // list follows the server's set of chats.
                            chats.add(chat);
                        });
                        // Newest createTime first.
                        List<ImChatListVo> sortedChats = chats.stream().sorted(Comparator.comparing(ImChatListVo::getCreateTime).reversed()).collect(Collectors.toList());
                        Hawk.put("CHAT_IM_KEY", chatMap);

                        // The list the adapter reads is changed only on the UI thread, right
                        // before the notify.
                        this.activity.runOnUiThread(() -> {
                            this.chatList.clear();
                            this.chatList.addAll(sortedChats);
                            adapter.notifyDataSetChanged();
                            DialogUtil.closeWait();
                        });
                    } else {
                        // On failure only the wait dialog closes, so the previous list stays on
                        // screen.
                        this.activity.runOnUiThread(DialogUtil::closeWait);
                    }
                });
            }
        });
    }

    private void initListView() {
        this.adapter = new ChatAdapter(activity, this.chatList);
        this.chatListView = findViewById(R.id.chat_list);
        // A null divider removes the separators between rows.
        this.chatListView.setDivider(null);
        this.chatListView.setAdapter(this.adapter);
        this.chatListView.requestLayout();
        this.chatListView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes chatList directly, because the adapter reads that same list.
            ImChatListVo chatListVo = this.chatList.get(position);

            // 当前乘客是会话发起方时，对方为会话目标，否则对方为发起方
            Long targetId = chatListVo.getChatSourceUserId().equals(passengerInfo.getPassengerId()) && chatListVo.getChatSourceUserType().equals(UserTypeEnum.PASSENGER.getValue()) ? chatListVo.getChatTargetUserId() : chatListVo.getChatSourceUserId();
            // Uses the same test as targetId, so the id and type always describe the same party,
            // either both target or both source.
            Integer targetType = chatListVo.getChatSourceUserId().equals(passengerInfo.getPassengerId()) && chatListVo.getChatSourceUserType().equals(UserTypeEnum.PASSENGER.getValue()) ? chatListVo.getChatTargetUserType() : chatListVo.getChatSourceUserType();

            // Passes PASSENGER as this user's own type, along with the other party's name, type
            // and id.
            CommonUtils.goLaunchChatSession(this, R.id.chat_session_list, UserTypeEnum.PASSENGER.getValue(), chatListVo.getTargetUserName(), targetType, targetId);
        });
    }

}
