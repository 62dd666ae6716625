package com.privirix.passenger.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Environment;

import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.fastjson2.JSONObject;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.orhanobut.hawk.Hawk;
import com.privirix.passenger.AppTestCase;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.AcceptRealTimeActivity;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.activity.WaitActivity;
import com.privirix.passenger.activity.login.LoginActivity;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeArriveStartPoi;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeBottom;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.constant.im.ImNettyTypeEnum;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.im.ImChatRecord;
import com.privirix.passenger.listener.NetworkListener;
import com.privirix.passenger.netty.client.NettyClient;
import com.privirix.passenger.netty.constant.NettyMessageTypeEnum;
import com.privirix.passenger.netty.constant.OrderNettyTypeEnum;
import com.privirix.passenger.netty.holder.NettyHolder;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.permission.RequestPermissions;
import com.privirix.passenger.utils.AppUpdateUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;

import io.netty.channel.Channel;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs that run by themselves: crash capture, the 401 answer, the network listener, the
 * chat socket, call-kit login, the update check, the permission chain and the background replay.
 */
public class BackgroundJobsTest extends AppTestCase {

    /** Non-UI job "crash capture and upload": a crash is stored and logged; the next home start uploads it. */
    @Test
    @SuppressWarnings("removal")
    public void crashIsKeptAndUploadedAtTheNextStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        });
        // CrashHandler ends the process after recording: the JVM that runs the tests refuses it
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("process end refused");
            }
        });
        try {
            crash.start();
            crash.join();
        } finally {
            System.setSecurityManager(null);
        }
        JSONObject record = JSONObject.parseObject(ShareUtils.getString(app, "error_cache"));
        assertEquals(1, record.getIntValue("errorType"));
        assertTrue(record.getString("errorContent").contains("boom in a worker"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                record.getString("errorAppVersion"));
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(Files.readString(logs[0].toPath()).contains("boom in a worker"));

        signIn(newPassenger());
        launch(MainActivity.class);
        waitUntil("the upload", () -> ShareUtils.getString(app, "error_cache").isEmpty());
        JSONObject report = backend.lastErrorReport();
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                report.getString("errorAppVersion"));
        assertTrue(report.getString("errorContent").contains("boom in a worker"));
    }

    /**
     * Non-UI job "auth interceptor": on the 401 answer to a token the server does not know, the token
     * is removed, the server's message shows and the login screen opens.
     */
    @Test
    public void staleTokenOpensLogin() {
        signIn(newPassenger());
        ShareUtils.putString(app, "token", "expired-token");
        MainActivity main = launch(MainActivity.class);
        next(LoginActivity.class);
        assertEquals("", ShareUtils.getString(app, "token"));
        waitForText(main, "登录状态已过期,请重新登录");
    }

    /**
     * Non-UI job "network listener": the waiting screen's outage pop shows and hides; a dropped order
     * socket comes back with the network.
     */
    @Test
    public void networkLossShowsPopAndSocketReconnects() {
        String token = signIn(newPassenger());
        Order order = createOrder(token, false);
        WaitActivity wait = waitScreen(order);
        String key = OrderNettyTypeEnum.ORDER_STATUS.getValue(order.getOrderCode());
        Channel dropped = NettyHolder.get(key).getChannel();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getActiveNetwork();
        String outage = wait.getString(R.string.netword_unconcentration);

        new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks()).forEach(callback -> callback.onLost(network));
        waitForText(wait, outage);
        // with the network gone the socket misses its heartbeats and is closed, as the idle handler does;
        // the app forgets it, then listens for the network (the network listeners are kept in statics,
        // where the sockets that the previous test closed may have left listeners of their own)
        Set<?> listeners = new HashSet<>(shadowOf(connectivity).getNetworkCallbacks());
        dropped.close();
        waitUntil("reconnect listener", () -> NettyHolder.get(key) == null
                && !listeners.containsAll(shadowOf(connectivity).getNetworkCallbacks()));

        new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks()).forEach(callback -> callback.onAvailable(network));
        waitUntil("pop hidden", () -> !screenText(wait).contains(outage));
        assertTrue(NettyManage.channelOpen(key));
        assertNotEquals(dropped, NettyHolder.get(key).getChannel());
    }

    /**
     * Non-UI job "Netty order-status socket": an error on the socket closes it; it comes back with the
     * network, and its network listener is then released.
     */
    @Test
    public void socketErrorReconnects() {
        Order order = createOrder(signIn(newPassenger()), false);
        waitScreen(order);
        String key = OrderNettyTypeEnum.ORDER_STATUS.getValue(order.getOrderCode());
        Channel failed = NettyHolder.get(key).getChannel();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getActiveNetwork();
        Set<Object> listeners = new HashSet<>(shadowOf(connectivity).getNetworkCallbacks());

        failed.pipeline().fireExceptionCaught(new IOException("Connection reset by peer"));
        waitUntil("reconnect listener", () -> NettyHolder.get(key) == null
                && !listeners.containsAll(shadowOf(connectivity).getNetworkCallbacks()));
        assertFalse(failed.isOpen());
        Set<Object> added = new HashSet<>(shadowOf(connectivity).getNetworkCallbacks());
        added.removeAll(listeners);

        new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks()).forEach(callback -> callback.onAvailable(network));
        waitUntil("reconnected", () -> NettyManage.channelOpen(key));
        assertNotEquals(failed, NettyHolder.get(key).getChannel());
        assertTrue(Collections.disjoint(added, shadowOf(connectivity).getNetworkCallbacks()));
    }

    /** Non-UI job "network listener": the waiting screen stops listening when it is destroyed. */
    @Test
    public void destroyedWaitScreenStopsListening() {
        Order order = createOrder(signIn(newPassenger()), false);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Set<Object> before = new HashSet<>(shadowOf(connectivity).getNetworkCallbacks());
        ActivityController<WaitActivity> wait = Robolectric.buildActivity(WaitActivity.class, waitIntent(order)).setup();
        // the screen's own listener (a closing socket of an earlier test may add one of its own)
        Set<Object> added = new HashSet<>(shadowOf(connectivity).getNetworkCallbacks());
        added.removeAll(before);
        added.removeIf(callback -> callback.getClass().getEnclosingClass() != NetworkListener.class
                || ReflectionHelpers.getField(callback, "val$networkEvent").getClass().getEnclosingClass() != WaitActivity.class);
        assertEquals(1, added.size());

        wait.pause().stop().destroy();
        assertTrue(Collections.disjoint(added, shadowOf(connectivity).getNetworkCallbacks()));
    }

    /** Non-UI job "Netty socket": a refused connection leaves no socket worker thread running. */
    @Test
    public void refusedSocketLeavesNoWorker() throws IOException {
        LoginActivity login = launch(LoginActivity.class);
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName(ApiConstants.NETTY_IP))) {
            port = free.getLocalPort();
        }
        Set<Thread> before = socketWorkers();
        NettyClient.getInstance().startNetty(login, port, "refused", "refused", NettyMessageTypeEnum.CONNECT);
        assertNull(NettyHolder.get("refused"));
        waitUntil("no new socket worker", () -> before.containsAll(socketWorkers()));
    }

    /** The live threads of the app's Netty event loop groups. */
    private static Set<Thread> socketWorkers() {
        Set<Thread> workers = new HashSet<>(Thread.getAllStackTraces().keySet());
        workers.removeIf(thread -> !thread.getName().startsWith("nioEventLoopGroup"));
        return workers;
    }

    /** Non-UI job "Netty IM socket": a driver's line raises the new-message notice and is kept for its chat. */
    @Test
    public void driverMessageIsNotifiedAndKept() {
        String phone = newPassenger();
        String token = signIn(phone);
        Order order = createOrder(token, false);
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.SUBMITTED.getValue(), "陈志明", 22.21, 113.55);
        MainActivity main = launch(MainActivity.class);
        awaitSocket("passenger:" + ImNettyTypeEnum.UNIDIRECTIONAL.getValue() + ":" + phone);
        assertTrue(backend.connected("passenger:" + ImNettyTypeEnum.UNIDIRECTIONAL.getValue() + ":" + phone));

        backend.driverMessage(order.getOrderId(), "我已到达上车点");
        waitForText(main, main.getString(R.string.you_have_a_new_message));
        assertTrue(screenText(main).contains("我已到达上车点"));
        long chatId = post("/im/chat/getChatList", token).getJSONArray("data").getJSONObject(0).getLongValue("chatId");
        String session = "CHAT_IM_SESSION_KEY:" + chatId;
        waitUntil("the line kept", () -> Hawk.contains(session));
        assertEquals("我已到达上车点", Hawk.<List<ImChatRecord>>get(session).get(0).getChatRecordContent());
    }

    /** Non-UI job "TUICallKit login": the home screen fetches and decrypts the RTC keys, signs and logs in. */
    @Test
    public void homeLogsIntoCallKit() {
        // a new process has no keys yet
        SysConstants.TRTC_SDK_APP_ID = null;
        SysConstants.TRTC_SECRET_KEY = null;
        signIn(newPassenger());
        launch(MainActivity.class);
        waitUntil("call-kit login", () -> ShadowLog.getLogsForTag("TUICallKitConfig").stream()
                .anyMatch(log -> log.msg.equals("登录成功")));
        assertEquals(Integer.valueOf(1400000000), SysConstants.TRTC_SDK_APP_ID);
        assertEquals("a3f5c9e1b7d24f6080c1e2d3b4a59687", SysConstants.TRTC_SECRET_KEY);
    }

    /**
     * Non-UI job "app update check": without a Play Store the home screen's check does nothing; with
     * Play reporting an update (Play's own fake) the same check asks isNewest, which knows no newer
     * version, so the app's default immediate update starts.
     */
    @Test
    public void updateCheckStartsTheImmediateUpdate() throws Exception {
        signIn(newPassenger());
        MainActivity main = launch(MainActivity.class);
        FakeAppUpdateManager play = new FakeAppUpdateManager(main);
        play.setUpdateAvailable(2006);
        AppUpdateUtil check = new AppUpdateUtil(main, play, main.getActivityResultRegistry()
                .register("update", new ActivityResultContracts.StartIntentSenderForResult(), result -> { }));
        check.getUsableAppUpdate(false, true, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        waitUntil("the update flow", () -> check.getUpdateType() != null);
        assertEquals(Integer.valueOf(AppUpdateType.IMMEDIATE), check.getUpdateType());
        assertTrue(play.isImmediateFlowVisible());
    }

    /**
     * Non-UI job "permissions flow": each grant leads to the next request or prompt; a refusal brings
     * back its own prompt, on the login page as on the home page.
     */
    @Test
    public void permissionChainAsksInTurn() {
        LoginActivity login = launch(LoginActivity.class);
        answer(login, true, Manifest.permission.POST_NOTIFICATIONS);
        allow(login, R.string.request_permission_camera);
        answer(login, false, Manifest.permission.CAMERA);
        allow(login, R.string.request_permission_camera);
        answer(login, true, Manifest.permission.CAMERA);
        allow(login, R.string.request_permission_call_phone);
        answer(login, true, Manifest.permission.CALL_PHONE);
        allow(login, R.string.request_permission_access_background_location);
        answer(login, false, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        allow(login, R.string.request_permission_access_background_location);
        answer(login, true, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        answer(login, true, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES);

        login.finish();
        signIn(newPassenger());
        MainActivity home = launch(MainActivity.class);
        home.onRequestPermissionsResult(RequestPermissions.REQUEST_PERMISSION_CODE, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        allow(home, R.string.request_permission_camera);
    }

    /**
     * Non-UI job "background-status replay": a driver's acceptance while the app is away is notified,
     * and opens the trip screen when the waiting screen resumes; the driver's arrival while the trip
     * screen is away shows its panel when that screen resumes.
     */
    @Test
    public void acceptanceInBackgroundIsReplayedOnResume() {
        Order order = createOrder(signIn(newPassenger()), false);
        ActivityController<WaitActivity> wait = Robolectric.buildActivity(WaitActivity.class, waitIntent(order)).setup();
        NettyManage.openOrderStatusNetty(wait.get(), order.getOrderCode());
        awaitSocket(OrderNettyTypeEnum.ORDER_STATUS.getValue(order.getOrderCode()));
        wait.pause().stop();

        backend.moveOrder(order.getOrderId(), OrderStatusEnum.SUBMITTED.getValue(), "陈志明", 22.21, 113.55);
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        waitUntil("the acceptance notice", () -> !shadowOf(notices).getAllNotifications().isEmpty());
        assertEquals(app.getString(R.string.received_by_driver),
                shadowOf(notices).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNull(shadowOf(app).getNextStartedActivity());

        wait.restart().resume();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AcceptRealTimeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(order.getOrderId(), GsonUtil.jsonToBean(started.getStringExtra("order"), Order.class).getOrderId());

        wait.pause().stop();
        ActivityController<AcceptRealTimeActivity> trip = Robolectric.buildActivity(AcceptRealTimeActivity.class, started).setup();
        waitUntil("driver coming panel", () -> panel(trip.get()) instanceof AcceptRealTimeBottom);
        trip.pause().stop();
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.ARRIVE_DEPARTURE.getValue(), null, 22.1974, 113.5409);
        waitUntil("arrival kept for the resume",
                () -> !((List<?>) ReflectionHelpers.getField(trip.get(), "waitExecutedStatus")).isEmpty());
        assertTrue(panel(trip.get()) instanceof AcceptRealTimeBottom);
        trip.restart().resume();
        waitUntil("driver arrived panel", () -> panel(trip.get()) instanceof AcceptRealTimeArriveStartPoi);
    }

    private static Object panel(AcceptRealTimeActivity trip) {
        return trip.getSupportFragmentManager().findFragmentById(R.id.accept_bottom_fragment);
    }

    /** Checks that the permissions were asked for last, and answers as the user does. */
    private static void answer(Activity activity, boolean grant, String... permissions) {
        assertEquals(permissions[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
            } else {
                shadowOf(activity.getApplication()).denyPermissions(permissions[i]);
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        activity.onRequestPermissionsResult(RequestPermissions.REQUEST_PERMISSION_CODE, permissions, results);
        idle();
    }

    /** Clicks "allow" on the prompt shown, after checking that it explains the permission. */
    private static void allow(Activity activity, int explanation) {
        assertTrue(dialogText().contains(activity.getString(explanation)));
        click(latestDialog(), R.id.allow);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
