package com.privirix.passenger.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson2.JSONObject;
import com.orhanobut.hawk.Hawk;
import com.privirix.passenger.AppTestCase;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.AcceptBookingActivity;
import com.privirix.passenger.activity.AcceptRealTimeActivity;
import com.privirix.passenger.activity.ChatActivity;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.activity.PayCompleteActivity;
import com.privirix.passenger.activity.WaitActivity;
import com.privirix.passenger.activity.order.CancelOrder;
import com.privirix.passenger.activity.personal.CustomerCenter;
import com.privirix.passenger.adapter.im.ChatAdapter;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeArriveEndPoi;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeArriveStartPoi;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeBottom;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeDepart;
import com.privirix.passenger.components.bottom.subscribe.AcceptBookingCome;
import com.privirix.passenger.components.bottom.subscribe.AcceptBookingWait;
import com.privirix.passenger.components.bottom.wait.WaitSubscribeBottom;
import com.privirix.passenger.components.im.ChatSessionFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.FileRefTypeEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.domain.FileBo;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.im.ImChatListVo;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ImageCacheUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs of waiting for a driver and riding.
 */
public class TripJobsTest extends AppTestCase {

    private static final String DRIVER = "66881234";

    private String token;
    private Order order;

    @Before
    public void signInPassenger() {
        token = signIn(newPassenger());
    }

    /** The waiting button counts the time since the order; after 3 minutes the timeout dialog offers customer service. */
    @Test
    public void waitForDriverTimesOut() {
        WaitActivity wait = waitFor(false, 179);
        waitUntil("3 minutes on wait_btn", () -> ((TextView) wait.findViewById(R.id.wait_btn)).getText().toString()
                .startsWith(wait.getString(R.string.cancelOrder) + "(00:03:"));
        clickText(wait, wait.getString(R.string.relate_customer_service));
        assertTrue(wait.getSupportFragmentManager().findFragmentById(R.id.wait_frame) instanceof CustomerCenter);
    }

    /** The system recreates the waiting screen of a reservation (rotation, restored process). */
    @Test
    public void bookingWaitRecreated() {
        order = createOrder(token, true);
        ActivityController<WaitActivity> wait = Robolectric.buildActivity(WaitActivity.class, waitIntent(order)).setup();
        idle();
        wait.recreate();
        idle();
        assertTrue(wait.get().getSupportFragmentManager().findFragmentById(R.id.wait_bottom_fragment) instanceof WaitSubscribeBottom);
    }

    /** The waiting screen opened without the photo's key (as from the order list) fetches the pickup photo. */
    @Test
    public void waitScreenFetchesPickupPhoto() throws Exception {
        order = createOrder(token, true);
        File photo = new File(picture(order.getOrderCode()));
        Map<String, Object> ref = new HashMap<>();
        ref.put("refId", order.getOrderId());
        ref.put("refType", FileRefTypeEnum.ABOARD_CAR_POINT.getValue());
        ApiUtils.postUpload("/fileClient/file/upload", ref, Collections.singletonList(
                new FileBo("launch_location_picture", photo.getName(), photo)), ApiUtils.setTokenHeader(app)).execute().close();
        launch(WaitActivity.class, waitIntent(order));
        waitUntil("the photo in the image cache", () -> ImageCacheUtil.getInstance().isKey(photo.getName()));
    }

    /**
     * A pickup photo sent from the waiting screen of a reservation; the passenger goes home
     * and the screen is gone before the upload ends, and the result still shows.
     */
    @Test
    public void leaveBookingWaitWhileUploading() throws Exception {
        order = createOrder(token, true);
        ActivityController<WaitActivity> wait = Robolectric.buildActivity(WaitActivity.class, waitIntent(order)).setup();
        idle();
        click(wait.get(), R.id.location_picture_btn);
        View dialog = latestDialog();
        EventBus.getDefault().post(new File(picture(order.getOrderCode())));
        idle();
        MainActivity main = launch(MainActivity.class);
        runFor(500);
        // the stand-in answers no request while its lock is held: the upload's reply comes later
        synchronized (backend) {
            click(dialog, R.id.confirm_picture);
            wait.pause().stop().destroy();
        }
        waitForText(main, main.getString(R.string.aboard_upload_success));
    }

    /** Cancel while waiting: the order is cancelled and the home page opens. */
    @Test
    public void cancelWhileWaiting() {
        WaitActivity wait = waitFor(false, 0);
        click(wait, R.id.wait_btn);
        clickText(wait, wait.getString(R.string.cancelOrder));
        next(MainActivity.class);
        assertEquals(OrderStatusEnum.CANCEL.getValue(), storedOrder(token, order.getOrderId()).getInteger("status"));
    }

    /** A real-time order moved by the driver from waiting to asking for payment shows each panel and ends on the pay page. */
    @Test
    public void trackRealTimeOrder() {
        AcceptRealTimeActivity accept = accepted();
        assertTrue(screenText(accept).contains("陈" + accept.getString(R.string.master_worker)));
        panel(accept, AcceptRealTimeArriveStartPoi.class, OrderStatusEnum.ARRIVE_DEPARTURE, 22.1974, 113.5409);
        panel(accept, AcceptRealTimeDepart.class, OrderStatusEnum.ON_THE_GO, 22.19, 113.538);
        panel(accept, AcceptRealTimeArriveEndPoi.class, OrderStatusEnum.ON_ARRIVAL, 22.1797, 113.5365);
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.LAUNCH_FUND.getValue(), null, 22.1797, 113.5365);
        PayCompleteActivity pay = next(PayCompleteActivity.class);
        waitForText(pay, "MX-88-12");
    }

    /** A reserved order: accepted, driver on the way, then cancelled by the driver, back to waiting. */
    @Test
    public void trackBookedOrderCancelledByDriver() {
        WaitActivity wait = waitFor(true, 0);
        assertTrue(wait.getSupportFragmentManager().findFragmentById(R.id.wait_bottom_fragment) instanceof WaitSubscribeBottom);
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.SUBMITTED.getValue(), DRIVER, 22.21, 113.55);
        AcceptBookingActivity accept = next(AcceptBookingActivity.class);
        waitUntil("booking wait panel", () -> bottom(accept) instanceof AcceptBookingWait);
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.DEPART_SUBSCRIBE_PLACE.getValue(), null, 22.20, 113.545);
        waitUntil("driver coming panel", () -> bottom(accept) instanceof AcceptBookingCome);
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.AWAIT.getValue(), null, 22.20, 113.545);
        next(WaitActivity.class);
    }

    /** The call kit fails, so the app dials the driver itself. */
    @Test
    public void callDriver() {
        AcceptRealTimeActivity accept = accepted();
        click(accept, R.id.come_call_driver_phone);
        assertEquals("tel:00853" + DRIVER, dialled());
    }

    /** Chat with the driver; an empty message is refused, a sent one is stored, the driver's reply arrives. */
    @Test
    public void chatWithDriver() {
        launch(MainActivity.class);
        AcceptRealTimeActivity accept = accepted();
        click(accept, R.id.accept_send_message);
        waitUntil("chat", () -> accept.getSupportFragmentManager().findFragmentById(R.id.accept_frame) instanceof ChatSessionFragment);
        idle();
        click(accept, R.id.send);
        assertTrue(dialogText().contains(accept.getString(R.string.input_you_send_content)));

        // the cached passenger data is gone when the lines are drawn: the list fetches it again
        ShareUtils.putString(app, SysConstants.PASSENGER_DATA, "");
        type(accept, R.id.input_send_content, "我在门口");
        click(accept, R.id.send);
        View lines = accept.findViewById(R.id.im_content_list);
        waitUntil("sent line", () -> screenText(lines).contains("我在门口"));
        waitUntil("passenger data", () -> !ShareUtils.getString(app, SysConstants.PASSENGER_DATA).isEmpty());
        backend.driverMessage(order.getOrderId(), "马上到");
        waitUntil("driver's line", () -> screenText(lines).contains("马上到"));
        // the passenger's line is stored as the passenger's and drawn on the right, the driver's on the left
        assertNotNull(find(lines, v -> v.getId() == R.id.right_msg && "我在门口".contentEquals(((TextView) v).getText())));
        assertNotNull(find(lines, v -> v.getId() == R.id.left_msg && "马上到".contentEquals(((TextView) v).getText())));
        long chatId = post("/im/chat/getChatList", token).getJSONArray("data").getJSONObject(0).getLongValue("chatId");
        JSONObject sent = post("/im/chat/getChatContentList", token, "chatId", chatId).getJSONArray("data").getJSONObject(0);
        assertEquals("我在门口", sent.getString("chatRecordContent"));
        assertEquals(UserTypeEnum.PASSENGER.getValue(), sent.getInteger("chatRecordSourceUserType"));
    }

    /** The open chat, with its lines, survives the screen's recreation (rotation, process restore). */
    @Test
    public void chatSurvivesRecreation() {
        AcceptRealTimeActivity accept = accepted();
        click(accept, R.id.accept_send_message);
        waitUntil("chat", () -> accept.getSupportFragmentManager().findFragmentById(R.id.accept_frame) instanceof ChatSessionFragment);
        idle();
        type(accept, R.id.input_send_content, "我在门口");
        click(accept, R.id.send);
        waitUntil("sent line", () -> screenText(accept.findViewById(R.id.im_content_list)).contains("我在门口"));
        String title = text(accept, R.id.chat_target_name);

        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(accept), "controller");
        accept.recreate();
        idle();
        AcceptRealTimeActivity again = (AcceptRealTimeActivity) controller.get();
        assertNotEquals(accept, again);
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.accept_frame) instanceof ChatSessionFragment);
        assertEquals(title, text(again, R.id.chat_target_name));
        waitUntil("lines again", () -> screenText(again.findViewById(R.id.im_content_list)).contains("我在门口"));
    }

    /** Chat list: when the avatar request fails, the wait closes. */
    @Test
    public void chatListWaitClosesWhenAvatarRequestFails() {
        Map<Long, ImChatListVo> cached = new LinkedHashMap<>();
        cached.put(1L, chatItem(1L, "陈志明"));
        Hawk.put(SysConstants.CHAT_IM_LIST_KEY, cached);
        whileFailing("/im/chat/getChatAvatarListByChatIds", () -> {
            launch(ChatActivity.class);
            waitUntil("wait closed", () -> !DialogUtil.getWaitDialog().isShow());
        });
    }

    /** Chat list: a row view shown again for a chat without an avatar drops the avatar of the chat it showed before. */
    @Test
    public void chatListRowDropsFormerAvatar() {
        ChatActivity chats = launch(ChatActivity.class);
        ImChatListVo withAvatar = chatItem(1L, "陈志明");
        withAvatar.setAvatarBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ChatAdapter adapter = new ChatAdapter(chats, List.of(withAvatar, chatItem(2L, "李建国")));
        ListView list = chats.findViewById(R.id.chat_list);
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);
        Drawable avatar = ((ImageView) row.findViewById(R.id.left_head_portrait)).getDrawable();
        assertTrue(avatar == null || ((BitmapDrawable) avatar).getBitmap() == null);
    }

    /** Cancel an accepted order with a reason. */
    @Test
    public void cancelAcceptedOrderWithReason() {
        AcceptRealTimeActivity accept = accepted();
        click(accept, R.id.cancel_accept_btn);
        clickText(accept, accept.getString(R.string.cancel_journey_text));
        assertTrue(accept.getSupportFragmentManager().findFragmentById(R.id.accept_frame) instanceof CancelOrder);
        clickText(accept, accept.getString(R.string.dont_need_car));
        click(accept, R.id.sub_cancel_btn);
        next(MainActivity.class);
        JSONObject stored = storedOrder(token, order.getOrderId());
        assertEquals(OrderStatusEnum.CANCEL.getValue(), stored.getInteger("status"));
        assertEquals(accept.getString(R.string.dont_need_car), stored.getString("orderCancelCause"));
    }

    /** Share the trip route: without WeChat on the machine the app says so. */
    @Test
    public void shareTripRoute() {
        AcceptRealTimeActivity accept = accepted();
        panel(accept, AcceptRealTimeDepart.class, OrderStatusEnum.ON_THE_GO, 22.19, 113.538);
        // the trip's new route is read on the real-time thread and ends with a tip that would take the share's place
        runFor(300);
        Future<?> route = ThreadPoolUnit.getRealTimeSingle().submit(() -> { });
        waitUntil("the trip's route", route::isDone);
        click(accept, R.id.depart_route_share);
        waitForText(accept, accept.getString(R.string.please_install_wechat));
    }

    /**
     * Creates an order over REST as LaunchOrderActivity does (order code stored with its time,
     * order socket opened) and opens its waiting screen.
     */
    private WaitActivity waitFor(boolean booking, int secondsAgo) {
        order = createOrder(token, booking);
        ShareUtils.putString(app, order.getOrderCode(), DateUtil.formatDateTime(DateUtil.offsetSecond(new Date(), -secondsAgo)));
        return waitScreen(order);
    }

    /** A small JPEG in the app's files, as the camera leaves one; returns its path. */
    private String picture(String name) throws Exception {
        File file = new File(app.getFilesDir(), name + "_picture.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** A new passenger's real-time order accepted by the driver, on the screen that follows the driver. */
    private AcceptRealTimeActivity accepted() {
        waitFor(false, 0);
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.SUBMITTED.getValue(), DRIVER, 22.21, 113.55);
        AcceptRealTimeActivity accept = next(AcceptRealTimeActivity.class);
        waitUntil("driver coming panel", () -> bottom(accept) instanceof AcceptRealTimeBottom);
        return accept;
    }

    /** Moves the order and waits for the bottom panel of that status. */
    private void panel(AcceptRealTimeActivity accept, Class<?> type, OrderStatusEnum status, double lat, double lng) {
        backend.moveOrder(order.getOrderId(), status.getValue(), null, lat, lng);
        waitUntil(type.getSimpleName(), () -> type.isInstance(bottom(accept)));
    }

    /** A chat of the chat list with the driver's name and a line of now. */
    private static ImChatListVo chatItem(long chatId, String name) {
        ImChatListVo chat = new ImChatListVo();
        chat.setChatId(chatId);
        chat.setTargetUserName(name);
        chat.setContent("马上到");
        chat.setCreateTime(new Date());
        return chat;
    }

    private static Object bottom(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.accept_bottom_fragment);
    }
}
