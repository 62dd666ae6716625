/*
 * Shows one chat conversation and lets the passenger send messages in it. Session parameters
 * travel in the fragment arguments. History comes from a Hawk entry keyed by chat id, or from the
 * server when no entry exists. Records are kept sorted by createTime, oldest first, and fed to
 * ChatSessionAdapter through the shared chatList. The main-thread steps in this file that change
 * chatList persist it or refresh the adapter right after. Incoming pushes reach chatHandle through
 * NettyHandleHolder. A sent message's server record goes through the same append path as a push.
 */
package com.privirix.passenger.components.im;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.orhanobut.hawk.Hawk;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.privirix.passenger.R;
import com.privirix.passenger.adapter.im.ChatSessionAdapter;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.im.ImNettyTypeEnum;
import com.privirix.passenger.constant.im.ResourcesUtils;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.im.ActivityUtil;
import com.privirix.passenger.domain.im.ImChat;
import com.privirix.passenger.domain.im.ImChatRecord;
import com.privirix.passenger.netty.holder.NettyHandleHolder;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.QMuiUnit;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;
import com.privirix.passenger.utils.im.BitMapUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public class ChatSessionFragment extends Fragment {

    /**
     * Set by the pool task started in initAvatar and null until that task assigns them. Records
     * get whichever value these fields hold when they are stamped.
     */
    private Bitmap chatSourceUserAvatar;
    private Bitmap chatTargetUserAvatar;
    private Long chatId;
    private String title;
    private Integer targetUserType;
    private Long targetUserId;
    private ImChat chat;

    private View view;
    private Activity activity;
    private QMuiUnit muiUnit;
    private ListView chatListView;
    private ChatSessionAdapter adapter;
    private List<ImChatRecord> chatList;

    /**
     * 系统重建界面时使用，会话参数在 onCreate 中从 getArguments() 读回
     */
    public ChatSessionFragment() {
    }

    /**
     * Only fills the arguments Bundle. onCreate reads the fields back from it, so they survive the
     * system re-creating the fragment.
     */
    public ChatSessionFragment(Long chatId, String title, Integer targetUserType, Long targetUserId, ImChat chat) {
        Bundle args = new Bundle();
        args.putSerializable("chatId", chatId);
        args.putString("title", title);
        args.putSerializable("targetUserType", targetUserType);
        args.putSerializable("targetUserId", targetUserId);
        args.putSerializable("chat", chat);
        setArguments(args);
    }

    public static ChatSessionFragment newInstance(Long chatId, String title, Integer targetUserType, Long targetUserId, ImChat chat) {
        return new ChatSessionFragment(chatId, title, targetUserType, targetUserId, chat);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no Bundle was set, for example when the no-argument
        // constructor is used without setArguments.
        Bundle args = requireArguments();
        // Each cast yields null when its key is absent from the Bundle.
        chatId = (Long) args.getSerializable("chatId");
        title = args.getString("title");
        targetUserType = (Integer) args.getSerializable("targetUserType");
        targetUserId = (Long) args.getSerializable("targetUserId");
        chat = (ImChat) args.getSerializable("chat");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat_session, container, false);

        // The activity comes from ActivityUtil, not from getActivity.
        activity = ActivityUtil.getActivity();
        muiUnit = new QMuiUnit(activity);
        // It is changed only on the main thread, right before each notify; Hawk stores it as it
        // stands then.
        chatList = new CopyOnWriteArrayList<>();

        // Order matters here. chatList must exist before initListView builds the adapter on it,
        // and initListView must run before getChatSessionData, which uses adapter and
        // chatListView.
        setNettyHandle();
        goBack();
        initTitle();
        initListView();
        initAvatar();
        getChatSessionData();
        initSendContent();
        initSend();
        return view;
    }

    private void setNettyHandle() {
        String userPhone = ShareUtils.getString(activity, SysConstants.USER_PHONE);
        if (StringUtils.isNotBlank(userPhone)) {
            // The key is "passenger:", the UNIDIRECTIONAL value, ":" and the phone. With no stored
            // phone, no handler is registered and pushes do not reach this fragment.
            NettyHandleHolder.set("passenger:" + ImNettyTypeEnum.UNIDIRECTIONAL.getValue() + ":" + userPhone, chatHandle);
        }
    }

    private void goBack() {
        Toolbar safeCenterToolbar = view.findViewById(R.id.safe_center_toolbar);
        if (safeCenterToolbar != null) {
            // Back navigation removes this fragment with a transaction posted to the UI thread.
            safeCenterToolbar.setNavigationOnClickListener(view -> activity.runOnUiThread(() -> getFragmentManager().beginTransaction().remove(ChatSessionFragment.this).commit()));
        }
    }

    private void initAvatar() {
        BitMapUtil bitMapUtil = BitMapUtil.getInstance();
        // Each avatar is looked up in the BitMapUtil cache by full URL first. On a miss it is
        // downloaded on this pool thread and put into the cache.
        ThreadPoolUnit.getCachedThreadPool().execute(() -> {
            // 发送者头像初始化
            if (StringUtils.isNotBlank(chat.getChatSourceUserAvatar())) {
                String chatSourceUserAvatarUrl = ApiConstants.LOCATION + chat.getChatSourceUserAvatar();
                chatSourceUserAvatar = bitMapUtil.getBitmapFromCache(chatSourceUserAvatarUrl);
                if (chatSourceUserAvatar == null) {
                    Bitmap bitmap = BitMapUtil.getBitMapFromUrl(chatSourceUserAvatarUrl);
                    bitMapUtil.putBitmapToCache(chatSourceUserAvatarUrl, bitmap);
                    chatSourceUserAvatar = bitmap;
                }
            }
            // 接收者头像初始化
            if (StringUtils.isNotBlank(chat.getChatTargetUserAvatar())) {
                String chatTargetUserAvatarUrl = ApiConstants.LOCATION + chat.getChatTargetUserAvatar();
                chatTargetUserAvatar = bitMapUtil.getBitmapFromCache(chatTargetUserAvatarUrl);
                if (chatTargetUserAvatar == null) {
                    Bitmap bitmap = BitMapUtil.getBitMapFromUrl(chatTargetUserAvatarUrl);
                    bitMapUtil.putBitmapToCache(chatTargetUserAvatarUrl, bitmap);
                    chatTargetUserAvatar = bitmap;
                }
            }
        });
    }

    private void initTitle() {
        QMUISpanTouchFixTextView chatTargetName = view.findViewById(R.id.chat_target_name);
        chatTargetName.setText(title);
    }

    private void getChatSessionData() {
        // For example, chatId 42 gives "CHAT_IM_SESSION_KEY:42", the same key that
        // chatSessionListener writes to.
        String chatSessionKey = "CHAT_IM_SESSION_KEY:" + chatId;
        // When a cached list exists, the server is not asked at all. The list is shown as stored,
        // and the view scrolls to its last row.
        if (Hawk.contains(chatSessionKey)) {
            chatList.clear();
            chatList.addAll(Hawk.get(chatSessionKey));
            adapter.notifyDataSetChanged();
            chatListView.setSelection(chatList.size() - 1);
            return;
        }

        ThreadPoolUnit.getCachedThreadPool().execute(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("chatId", chatId);
            // A blocking request, which is why it runs on a pool thread.
            JsonResult result = JsonResult.getInstance(ApiUtils.postSync(activity, "/im/chat/getChatContentList", params, ApiUtils.setTokenHeader(activity), true));
            if (result.isSuccess()) {
                List<ImChatRecord> records = GsonUtil.jsonStrToBeanList(result.getDataJson(), ImChatRecord.class);
                // Sorted ascending by createTime, so the last row, where the view scrolls to, is
                // the newest.
                records.sort(Comparator.comparing(ImChatRecord::getCreateTime));
                records.forEach(record -> {
                    record.setChatSourceUserAvatar(chatSourceUserAvatar);
                    record.setChatTargetUserAvatar(chatTargetUserAvatar);
                });
                // The cache is written on the pool thread before the UI update is posted.
                Hawk.put(chatSessionKey, records);
                // The list the adapter reads is changed only on the main thread, right before
                // the notify.
                activity.runOnUiThread(() -> {
                    chatList.clear();
                    chatList.addAll(records);
                    adapter.notifyDataSetChanged();
                    chatListView.setSelection(chatList.size() - 1);
                });
            } else {
                // On failure the list stays as it was, and the server message is shown in a dialog
                // on the UI thread.
                activity.runOnUiThread(() -> muiUnit.showErrorDialog(result.getMsg()));
            }
        });
    }

    /**
     * Stamps the current avatars onto one record, then appends it, re-sorts, persists and
     * refreshes on the main thread.
     */
    private void chatSessionListener(ImChatRecord chatRecord) {
        chatRecord.setChatSourceUserAvatar(chatSourceUserAvatar);
        chatRecord.setChatTargetUserAvatar(chatTargetUserAvatar);
        // This runs on a pool thread after a send, or on the main thread when a push arrives
        // through chatHandle; the list itself is changed on the main thread, right before the
        // notify.
        activity.runOnUiThread(() -> {
            chatList.add(chatRecord);
            // The list is re-sorted after each append, so a record with an earlier createTime than
            // the last one still lands in time order.
            chatList.sort(Comparator.comparing(ImChatRecord::getCreateTime));
            // The whole list, including the new record, replaces the cached session entry.
            Hawk.put("CHAT_IM_SESSION_KEY:" + chatId, chatList);
            adapter.notifyDataSetChanged();
            chatListView.setSelection(chatList.size() - 1);
        });
    }

    private void initListView() {
        // The adapter gets the avatar fields as they are at this moment. Records carry their own
        // avatars from the stamping steps.
        adapter = new ChatSessionAdapter(activity, chatList, chatSourceUserAvatar, chatTargetUserAvatar);
        chatListView = view.findViewById(R.id.im_content_list);
        chatListView.setDivider(null);
        chatListView.setAdapter(adapter);
        chatListView.requestLayout();
    }

    private void initSendContent() {
        inputSendContent = view.findViewById(R.id.input_send_content);
        // Tapping the input makes the list stack its rows from the bottom.
        inputSendContent.setOnClickListener(view -> chatListView.setStackFromBottom(true));
    }

    private void initSend() {
        sendBtn = view.findViewById(R.id.send);
        sendBtn.setOnClickListener(view -> {
            // Only an empty string is rejected; text of only spaces is sent.
            if (StringUtils.isEmpty(inputSendContent.getText().toString())) {
                muiUnit.showErrorDialog(ResourcesUtils.getResourcesString(activity, R.string.input_you_send_content));
                return;
            }

            ThreadPoolUnit.getCachedThreadPool().execute(() -> {
                Map<String, Object> params = new HashMap<>();
                params.put("chatId", chatId);
                params.put("chatRecordSourceUserType", UserTypeEnum.PASSENGER.getValue());
                params.put("chatRecordTargetUserType", targetUserType);
                params.put("chatRecordTargetUserId", targetUserId);
                // The input text is read again on the pool thread when the request is built.
                params.put("chatRecordContent", inputSendContent.getText().toString());
                JsonResult result = JsonResult.getInstance(ApiUtils.postSync(activity, "/im/chat/sendMessage", params, ApiUtils.setTokenHeader(activity), true));
                if (result.isSuccess()) {
                    // On success the server's record is appended, the chat is marked consumed, and
                    // the input is cleared. On failure the typed text stays in place.
                    chatSessionListener(GsonUtil.jsonToBean(result.getDataJson(), ImChatRecord.class));
                    consumeMessage();
                    activity.runOnUiThread(() -> inputSendContent.setText(""));
                } else {
                    muiUnit.showErrorLooperDialog(ResourcesUtils.getResourcesString(activity, R.string.send_im_error));
                }
            });
        });
    }

    // 消息消费
    private void consumeMessage() {
        // Sends a GET to "/im/chat/consumeMessage/" plus the passenger type value, "/" and the
        // chat id. The result is not used.
        ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            JsonResult.getInstance(ApiUtils.getSync(activity, "/im/chat/consumeMessage/" + UserTypeEnum.PASSENGER.getValue() + "/" + chatId, ApiUtils.setTokenHeader(activity)));
        });
    }

    private QMUIRoundButton sendBtn;
    private EditText inputSendContent;

    /**
     * Runs on the main looper. Only messages with what == 200 are handled, and their obj must be
     * an ImChatRecord; all others are ignored.
     */
    private final Handler chatHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {
                chatSessionListener((ImChatRecord) msg.obj);
            }
        }
    };
}
