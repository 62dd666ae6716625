/*
 * Receives decoded server pushes on a client Netty channel, parses each one into a NettyData
 * envelope and routes it by message type to an Android Handler registered in NettyHandleHolder,
 * usually followed by an EventBus changeOrderStatus event. Reader-idle events and heartbeat
 * messages share timeCount and lastIdleTime, and three idle events without a counted heartbeat
 * close the channel. Channels closed here, after the idle limit, an unknown message type or an
 * exception while online, then reach channelInactive. channelInactive removes the channel's
 * NettyHolder entry and restarts the client through NettyClient once the network reports
 * available. Chat messages that have no open Handler are kept in Hawk per chat.
 */
package com.privirix.passenger.netty.handle;

import android.app.Activity;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.orhanobut.hawk.Hawk;
import com.privirix.passenger.R;
import com.privirix.passenger.constant.NettyHandlerConstant;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.domain.OrderNaviBo;
import com.privirix.passenger.domain.im.ImChatRecord;
import com.privirix.passenger.eventbus.MainEventMsg;
import com.privirix.passenger.listener.NetworkListener;
import com.privirix.passenger.netty.client.NettyClient;
import com.privirix.passenger.netty.constant.NettyMessageTypeEnum;
import com.privirix.passenger.netty.holder.NettyChannelHolder;
import com.privirix.passenger.netty.holder.NettyHandleHolder;
import com.privirix.passenger.netty.holder.NettyHolder;
import com.privirix.passenger.netty.module.NettyData;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.NotificationCompatUtil;

import de.greenrobot.event.EventBus;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: NettyClientHandler
 */
public class NettyClientHandler extends ChannelInboundHandlerAdapter {

    private final String TAG = "NettyClientHandler";

    // 上次超时时间
    private long lastIdleTime = 0;
    // 超时次数
    private int timeCount;

    /**
     * Shared client, used only to start a replacement channel after this one goes inactive.
     */
    private final NettyClient nettyClient;
    /**
     * Supplies the context for network checks and callbacks, string lookup and UI-thread
     * notifications.
     */
    private final Activity activity;

    public NettyClientHandler(Activity activity) {
        this.nettyClient = NettyClient.getInstance();
        this.activity = activity;
    }

    /**
     * 获取客户端地址
     *
     * @param ctx 处理中心
     * @return 客户端地址
     */
    public static String getRemoteAddress(ChannelHandlerContext ctx) {
        // Returns the text of the channel's remote socket address; channelActive logs it when the
        // connection opens.
        return ctx.channel().remoteAddress().toString();
    }

    /**
     * 超时处理 读空闲时触发; 超时达到3次则直接关闭;
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        // Every user event is cast to IdleStateEvent, so only idle events may be fired to this
        // handler; idle states other than reader-idle fall through without counting.
        IdleStateEvent event = (IdleStateEvent) evt;
        Date now = new Date();
        switch (event.state()) {
            case READER_IDLE:
                //读空闲，未收到心跳
                Log.d(TAG, DateUtil.formatDate(now) + ":出现了一次心跳超时:" + ctx.channel());
                // Only a heartbeat message in receiveMessageHandler sets this back to zero.
                timeCount++;
                break;
            default:
        }
        // Checked after every idle event, so the third reader-idle event with no counted heartbeat
        // in between (idle, idle, idle) closes the channel, which then goes through
        // channelInactive and its reconnect path.
        if (timeCount >= 3) {
            //如果已经达到3次超时，只能断开并关闭通道
            Log.d(TAG, ctx.channel() + ":心跳超时已经达到3次,将关闭连接");
            ctx.channel().close();
        }
    }

    /**
     * 通道活跃 服务端与客户端建立连接成功时触发
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {

        // Passes the event on before logging, so later handlers also see the connection open.
        super.channelActive(ctx);
        Log.i(TAG, "数据:CLIENT:" + getRemoteAddress(ctx) + " 接入连接");
    }

    /**
     * 收到消息时被触发
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Accepts text or byte-array frames and drops any other object type without a log. Both
        // branches strip every literal ##%# marker before parsing the rest as a NettyData JSON
        // envelope; only the text branch trims whitespace first.
        if (msg instanceof String) {
            String message = String.valueOf(msg).trim().replaceAll("##%#", StrUtil.EMPTY);
            NettyData messageData = GsonUtil.jsonToBean(message, NettyData.class);
            receiveMessageHandler(ctx, msg, message, messageData);
        } else if (msg instanceof byte[]) {
            String message = StrUtil.str((byte[]) msg, "UTF-8").replaceAll("##%#", "");
            NettyData messageData = GsonUtil.jsonToBean(message, NettyData.class);
            receiveMessageHandler(ctx, msg, message, messageData);
        }
    }

    /**
     * 通道不活跃 服务器端与客户端断开连接时触发
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Forwards the event first, then looks up the holder registered under this channel's long
        // id text.
        super.channelInactive(ctx);
        NettyChannelHolder nettyChannelHolder = NettyHolder.getFilterData(ctx.channel().id().asLongText());
        if (nettyChannelHolder != null) {
            // Waits on the channel's close future, so the holder is removed and the reconnect
            // callback registered only once the old channel is fully closed.
            nettyChannelHolder.getChannel().closeFuture().addListener(future -> {
                // Removing the old entry first means the check after startNetty can only find an
                // entry made for the new channel.
                NettyHolder.remove(nettyChannelHolder.getNettyKey());
                // Reconnection runs from this network callback, not at once, so it starts only
                // when a network reports available.
                NetworkListener.requestNetworkStatus(activity, new NetworkListener.NetworkEvent() {
                    @Override
                    public void onAvailable(Network network) {
                        Log.i(TAG, "网络连接成功");
                        Log.e(TAG, "Netty通道正在初始化新通道-> " + nettyChannelHolder.getNettyKey());
                        // Starts a fresh channel under the same key, which is passed for both key
                        // arguments, together with the source type stored for the old channel.
                        nettyClient.startNetty(NettyClientHandler.this.activity, nettyChannelHolder.getNettyKey(), nettyChannelHolder.getNettyKey(), nettyChannelHolder.getChannelSourceType());
                        // 重连成功后不再需要此监听; 新通道断开时会再添加
                        if (NettyHolder.get(nettyChannelHolder.getNettyKey()) != null) {
                            // The callback is removed only when NettyHolder already holds an entry
                            // for the key. Otherwise it stays registered, and the next available
                            // network calls startNetty again.
                            NetworkListener.removeNetworkStatus(activity, this);
                        }
                    }

                    @Override
                    public void onUnavailable() {
                        // Only logs; reconnection waits for a later onAvailable.
                        Log.i(TAG, "网络不可用");
                    }

                    @Override
                    public void onBlockedStatusChanged(Network network, boolean blocked) {

                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {

                    }

                    @Override
                    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    }

                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                        Log.i(TAG, "网络正在断开");
                    }

                    @Override
                    public void onLost(Network network) {
                        Log.i(TAG, "网络已断开");
                    }
                });
            });
        } else {
            // Without a holder there is no key to reconnect with, so the channel is simply closed.
            Log.e(TAG, "Netty通道未找到,无法重连");
            ctx.close();
        }

    }

    /**
     * 异常处理
     *
     * @param ctx   处理中心
     * @param cause 异常原因
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // While the device is offline the error is only logged, and the channel is left to the
        // idle and inactive handling.
        if (!CommonUtils.isNetConnection(activity)) {
            Log.e(TAG, "Netty连接异常:网络未连接....");
        } else {
            // 记录原因并关闭通道; channelInactive 找到通道持有者后移除它, 并在网络可用时重连
            Log.e(TAG, "Netty连接异常", cause);
            ctx.close();
        }
    }

    /**
     * 接收消息处理器
     */
    private void receiveMessageHandler(ChannelHandlerContext ctx, Object msg, String message, NettyData messageData) {
        Handler handler;
        Map jsonObject;

        // A payload that failed to parse is logged and dropped, and the channel stays open.
        if (messageData == null) {
            Log.e(TAG, "Netty消息解析失败：" + message);
            return;
        }

        NettyMessageTypeEnum messageType = NettyMessageTypeEnum.fromValue(messageData.getMessageType());
        // An unknown message type closes the channel, which leads through channelInactive to a
        // fresh connection under the same key.
        if (messageType == null) {
            Log.e(TAG, "Netty找不到类型：" + message);
            ctx.channel().close();
            return;
        }
        // One event object per message. Only the order status cases fill and post it, and each
        // posts only after its Handler was found, because a missing Handler returns first.
        MainEventMsg eventMsg = new MainEventMsg();
        switch (messageType) {
            // lastIdleTime starts at zero, so the first heartbeat always clears timeCount. After
            // that, a heartbeat clears it only when at least READER_IDLE_TIME has passed since the
            // last clearing. For a window T: a heartbeat at t0 resets, one at t0 plus half of T
            // does not, and one at t0 plus T does.
            case HEARTBEAT:
                // 检查心跳
                if ((System.currentTimeMillis() - lastIdleTime) >= SysConstants.READER_IDLE_TIME.intValue()) {
                    lastIdleTime = System.currentTimeMillis();
                    timeCount = 0;
                }
                break;

            case ORDER_RECEIVE:
                Log.e(TAG, DateUtil.now() + " - 收到" + ctx.channel() + "接单通知");
                // Here the content is a JSON object: its NETTY_CHANNEL_KEY value selects the
                // registered Handler, and its NETTY_CONTENT value is what that Handler receives.
                // ORDER_SUBSCRIBE_DEPART, ORDER_COMPLETED_PASSENGER and ORDER_TRAVEL_LOCATION read
                // content the same way.
                jsonObject = GsonUtil.jsonToBean(messageData.getContent(), Map.class);

                handler = NettyHandleHolder.get(jsonObject.get(NettyHandlerConstant.NETTY_CHANNEL_KEY).toString());
                if (handler == null) {
                    Log.e(TAG, "receive order handle is not exist");
                    return;
                }
                Message receiveOrder = new Message();
                receiveOrder.what = 200;
                receiveOrder.obj = jsonObject.get(NettyHandlerConstant.NETTY_CONTENT);
                // sendMessage queues the message on the Handler's own Looper, so the receiving
                // screen handles it on its own thread rather than the Netty I/O thread; what is
                // 200 in every case here.
                handler.sendMessage(receiveOrder);

                eventMsg.setMethodName("changeOrderStatus");
                // Status value carried by the changeOrderStatus event; each order case posts its
                // own OrderStatusEnum value.
                eventMsg.setObj(OrderStatusEnum.SUBMITTED.getValue());
                EventBus.getDefault().post(eventMsg);
                break;

            case ORDER_SUBSCRIBE_DEPART:
                Log.e(TAG, DateUtil.now() + " - 收到" + ctx.channel() + " 司机出发预约上车");
                jsonObject = GsonUtil.jsonToBean(messageData.getContent(), Map.class);
                handler = NettyHandleHolder.get(jsonObject.get(NettyHandlerConstant.NETTY_CHANNEL_KEY).toString());
                if (handler == null) {
                    Log.e(TAG, "arriveStartLocation handle is not exist");
                    return;
                }
                Message arriveStartLocationMessage = new Message();
                arriveStartLocationMessage.what = 200;
                arriveStartLocationMessage.obj = jsonObject.get(NettyHandlerConstant.NETTY_CONTENT);
                handler.sendMessage(arriveStartLocationMessage);

                eventMsg.setMethodName("changeOrderStatus");
                eventMsg.setObj(OrderStatusEnum.DEPART_SUBSCRIBE_PLACE.getValue());
                EventBus.getDefault().post(eventMsg);
                break;

            case ORDER_MOTORIST_CANCEL_SUBSCRIBE:
                Log.e(TAG, DateUtil.now() + " - 收到" + ctx.channel() + " 司机取消预约订单");
                // Here the whole content string is the Handler key itself, and the Handler gets a
                // fixed text instead of server data; the next three cases follow the same shape.
                handler = NettyHandleHolder.get(messageData.getContent());
                if (handler == null) {
                    Log.e(TAG, "arriveStartLocation handle is not exist");
                    return;
                }

                Message cancelSubscribe = new Message();
                cancelSubscribe.what = 200;
                cancelSubscribe.obj = "预约订单取消";
                handler.sendMessage(cancelSubscribe);

                eventMsg.setMethodName("changeOrderStatus");
                // Cancelling a booking sets the order back to AWAIT.
                eventMsg.setObj(OrderStatusEnum.AWAIT.getValue());
                EventBus.getDefault().post(eventMsg);
                break;
            case ORDER_ARRIVE_START_LOCATION:
                Log.e(TAG, DateUtil.now() + " - 收到" + ctx.channel() + " 司机到达上车点");
                handler = NettyHandleHolder.get(messageData.getContent());
                if (handler == null) {
                    Log.e(TAG, "arriveStartLocation handle is not exist");
                    return;
                }

                Message arriveOrder = new Message();
                arriveOrder.what = 200;
                arriveOrder.obj = "到达上车点";
                handler.sendMessage(arriveOrder);

                eventMsg.setMethodName("changeOrderStatus");
                eventMsg.setObj(OrderStatusEnum.ARRIVE_DEPARTURE.getValue());
                EventBus.getDefault().post(eventMsg);
                break;

            case ORDER_RECEIVE_PASSENGER:
                Log.e(TAG, DateUtil.now() + " - 收到" + ctx.channel() + " 司机接到乘客");
                handler = NettyHandleHolder.get(messageData.getContent());

                if (handler == null) {
                    Log.e(TAG, "receivePassenger handle is not exist");
                    return;
                }

                Message receivePassenger = new Message();
                receivePassenger.what = 200;
                receivePassenger.obj = "接到乘客";
                handler.sendMessage(receivePassenger);

                eventMsg.setMethodName("changeOrderStatus");
                eventMsg.setObj(OrderStatusEnum.ON_THE_GO.getValue());
                EventBus.getDefault().post(eventMsg);
                break;

            case ORDER_ARRIVE_END_LOCATION:
                Log.e(TAG, DateUtil.now() + " - 收到" + ctx.channel() + " 到达目的地");
                handler = NettyHandleHolder.get(messageData.getContent());
                if (handler == null) {
                    Log.e(TAG, "receivePassenger handle is not exist");
                    return;
                }

                Message arrivePassenger = new Message();
                arrivePassenger.what = 200;
                arrivePassenger.obj = "到达目的地";
                handler.sendMessage(arrivePassenger);

                eventMsg.setMethodName("changeOrderStatus");
                eventMsg.setObj(OrderStatusEnum.ON_ARRIVAL.getValue());
                EventBus.getDefault().post(eventMsg);
                break;

            case ORDER_COMPLETED_PASSENGER:
                Log.e(TAG, DateUtil.now() + " - 收到" + ctx.channel() + " 司机发起收款");
                jsonObject = GsonUtil.jsonToBean(messageData.getContent(), Map.class);
                handler = NettyHandleHolder.get(jsonObject.get(NettyHandlerConstant.NETTY_CHANNEL_KEY).toString());
                if (handler == null) {
                    Log.e(TAG, "orderComplete handle is not exist");
                    return;
                }
                Message fundsMsg = new Message();
                fundsMsg.what = 200;
                fundsMsg.obj = jsonObject.get(NettyHandlerConstant.NETTY_CONTENT);
                handler.sendMessage(fundsMsg);

                eventMsg.setMethodName("changeOrderStatus");
                eventMsg.setObj(OrderStatusEnum.LAUNCH_FUND.getValue());
                EventBus.getDefault().post(eventMsg);
                break;

            // Location updates go only to the Handler; no status event is posted.
            case ORDER_TRAVEL_LOCATION:
                Log.e(TAG, DateUtil.now() + " - 收到" + ctx.channel() + " 司机上传定位");
                jsonObject = GsonUtil.jsonToBean(messageData.getContent(), Map.class);
                handler = NettyHandleHolder.get(jsonObject.get(NettyHandlerConstant.NETTY_CHANNEL_KEY).toString());
                if (handler == null) {
                    Log.e(TAG, "orderComplete handle is not exist");
                    return;
                }
                Message locationMsg = new Message();
                locationMsg.what = 200;
                locationMsg.obj = jsonObject.get(NettyHandlerConstant.NETTY_CONTENT);
                handler.sendMessage(locationMsg);

                break;

            case ORDER_NAVI_YAW:
                System.out.println(DateUtil.now() + ":路线Websocket");
                Log.e(TAG, DateUtil.now() + " - 收到" + ctx.channel() + " 司机上传路线");
                // The content is parsed only to read its netty key. The Handler gets the raw JSON
                // string rather than the parsed OrderNaviBo, and no status event follows.
                OrderNaviBo orderNavi = GsonUtil.jsonToBean(messageData.getContent(), OrderNaviBo.class);
                handler = NettyHandleHolder.get(orderNavi.getNettyKey());
                if (handler == null) {
                    Log.e(TAG, "orderComplete handle is not exist");
                    return;
                }
                Message naviMessage = new Message();
                naviMessage.what = 200;
                naviMessage.obj = messageData.getContent();
                handler.sendMessage(naviMessage);
                break;

            case IM_CHAT:
                Log.i(TAG, "消息类型: 消息聊天 ->" + message);
                ImChatRecord record = GsonUtil.jsonToBean(messageData.getContent(), ImChatRecord.class);
                // The top notification is shown on the UI thread for every chat message, whether
                // or not a chat Handler is registered.
                activity.runOnUiThread(() -> NotificationCompatUtil.showTopNotification(record.getChatSourceUserAvatar(), activity.getString(R.string.you_have_a_new_message), record.getChatRecordContent(), 8000));

                handler = NettyHandleHolder.get(record.getNettyHandleKey());

                if (handler != null) {
                    Message chatMessage = new Message();
                    chatMessage.what = 200;
                    chatMessage.obj = record;
                    handler.sendMessage(chatMessage);
                } else {
                    // 没有处理器时把消息缓存到本地会话记录
                    String sessionKey = "CHAT_IM_SESSION_KEY:" + record.getChatId();
                    // Records are kept under one key per chat id. An existing list gets the record
                    // appended and is re-sorted by creation time before it is written back, so
                    // stored times 10 and 30 plus an arriving 20 are saved as 10, 20, 30. The
                    // first record for a chat starts a new list.
                    if (Hawk.contains(sessionKey)) {
                        List<ImChatRecord> chatRecords = Hawk.get(sessionKey);
                        chatRecords.add(record);
                        chatRecords.sort(Comparator.comparing(ImChatRecord::getCreateTime));
                        Hawk.put(sessionKey, chatRecords);
                    } else {
                        List<ImChatRecord> chatRecords = new LinkedList<>();
                        chatRecords.add(record);
                        Hawk.put(sessionKey, chatRecords);
                    }
                }
                break;
            // Any other recognised type is ignored, and the channel stays open.
            default:
                break;
        }
    }
}
