package com.privirix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson2.JSONObject;
import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.Utils;
import com.privirix.passenger.activity.WaitActivity;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.netty.constant.OrderNettyTypeEnum;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.stub.backend.BackendStub;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;

import java.time.Duration;
import java.util.Date;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the job tests: the app runs under Robolectric against the backend stand-in on loopback
 * (api.host and api.scheme are set by surefire).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

    /** Password of the passengers that {@link #newPassenger()} registers. */
    protected static final String PASSWORD = "passenger123";
    protected static final String AREA_CODE = "853";

    protected static BackendStub backend;
    protected Application app;

    private static final Random RANDOM = new Random();
    private static final OkHttpClient HTTP = new OkHttpClient();

    @BeforeClass
    public static void startBackend() {
        backend = BackendStub.start();
    }

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // the click guard keeps the last click's time across tests, while each test's clock starts anew
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", -1000L);
    }

    /**
     * Closes the app, and forgets what the libraries keep in statics (utilcode's start and the
     * activities it follows, the map SDK's start), so that the next test's app starts as a new process.
     */
    @After
    public void closeApp() {
        NettyManage.closeAllNetty();
        AppManager.getInstance().removeAllActivity();
        shadowOf(Looper.getMainLooper()).idle();
        Object tracker = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                AppTestCase.class.getClassLoader(), "com.blankj.utilcode.util.UtilsActivityLifecycleImpl"), "INSTANCE");
        ReflectionHelpers.callInstanceMethod(tracker, "unInit", ReflectionHelpers.ClassParameter.from(Application.class, app));
        ReflectionHelpers.setField(tracker, "mForegroundCount", 0);
        ReflectionHelpers.setField(tracker, "mConfigCount", 0);
        ReflectionHelpers.setField(tracker, "mIsBackground", false);
        ReflectionHelpers.setStaticField(Utils.class, "sApp", null);
        ReflectionHelpers.setStaticField(SDKInitializer.class, "context", null);
    }

    /** A phone number that no passenger has yet (most likely). */
    protected static String newPhone() {
        return "6" + (1000000 + RANDOM.nextInt(9000000));
    }

    /** Registers a new passenger through the backend's SMS login and register calls; returns the phone. */
    protected static String newPassenger() {
        String phone = newPhone();
        String prefix = "passenger:login:";
        post("/passengerClient/common/phoneSmsCode", null, "prefix", prefix, "phone", phone, "areaCode", AREA_CODE);
        post("/passengerClient/common/smsCodeLogin", null, "prefix", prefix, "phone", phone, "areaCode", AREA_CODE,
                "code", backend.lastSmsCode(phone));
        JSONObject result = post("/passengerClient/common/passengerRegister", null, "phone", phone,
                "areaCode", AREA_CODE, "password", PASSWORD, "passengerSource", 0);
        if (result.getIntValue("code") != 200) {
            fail("register failed: " + result);
        }
        return phone;
    }

    /** Waits for an SMS code to the phone other than the previous one (null: any code), and returns it. */
    protected static String newSmsCode(String phone, String previous) {
        waitUntil("SMS code to " + phone, () -> backend.lastSmsCode(phone) != null && !backend.lastSmsCode(phone).equals(previous));
        return backend.lastSmsCode(phone);
    }

    /** The backend's answer to a password login (code 200 when the password logs in). */
    protected static JSONObject logIn(String phone, String password) {
        return post("/passengerClient/common/passengerLogin", null, "phone", phone, "password", password, "areaCode", AREA_CODE);
    }

    /**
     * Logs the passenger in with the backend and stores what LoginActivity stores after a login,
     * then starts the app as for a passenger who logged in earlier; returns the token.
     */
    protected String signIn(String phone) {
        JSONObject data = logIn(phone, PASSWORD).getJSONObject("data");
        String token = data.getString("access_token");
        ShareUtils.putString(app, "token", token);
        ShareUtils.putString(app, SysConstants.PASSENGER_DATA, data.getJSONObject(SysConstants.PASSENGER_DATA).toJSONString());
        ShareUtils.putString(app, SysConstants.USER_PHONE, phone);
        ShareUtils.putString(app, SysConstants.AREA_CODE, AREA_CODE);
        app.onCreate();
        return token;
    }

    /**
     * Creates an order from 澳门大三巴牌坊 to 澳门旅游塔 (2.5 km) over REST as the order screen sends it:
     * a real-time one, or a reservation two hours ahead.
     */
    protected static Order createOrder(String token, boolean booking) {
        JSONObject result = post(booking ? "/passengerClient/order/client/launchSubscribeCreate"
                        : "/passengerClient/order/client/launchRealTimeCreate", token,
                "orderSource", "1", "orderType", booking ? 1 : 0, "orderDepartCityCode", "820002",
                "orderReservationDate", booking ? DateUtil.formatDateTime(DateUtil.offsetHour(new Date(), 2)) : null,
                "orderDepartName", "澳门大三巴牌坊", "orderDepartLatitude", 22.1974, "orderDepartLongitude", 113.5409,
                "orderArriveName", "澳门旅游塔", "orderArriveLatitude", 22.1797, "orderArriveLongitude", 113.5365,
                "orderKilometer", "2.5");
        assertEquals(result.toString(), 200, result.getIntValue("code"));
        return GsonUtil.jsonToBean(result.getString("data"), Order.class);
    }

    /** The order as the backend stores it. */
    protected static JSONObject storedOrder(String token, long orderId) {
        return get("/passengerClient/order/client/getOrderById/" + orderId, token).getJSONObject("data");
    }

    /** POSTs a JSON body made of key/value pairs to the backend, as a test's own look at its store. */
    protected static JSONObject post(String path, String token, Object... pairs) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return call(new Request.Builder().url(ApiConstants.LOCATION + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toJSONString())), token);
    }

    /** GETs a backend path with the token. */
    protected static JSONObject get(String path, String token) {
        return call(new Request.Builder().url(ApiConstants.LOCATION + path).get(), token);
    }

    private static JSONObject call(Request.Builder request, String token) {
        request.header("AppType", "PASSENGER");
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (okhttp3.Response response = HTTP.newCall(request.build()).execute()) {
            return JSONObject.parseObject(response.body().string());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates, starts and resumes an activity, as the system does for the intent. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Waits for the app to start an activity of the type, and starts it as the system would. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return launch(type, started[0]);
    }

    /** The intent that opens the waiting screen for the order, as BaseActivity.jumpPage builds it. */
    protected Intent waitIntent(Order order) {
        return new Intent(app, WaitActivity.class)
                .putExtra("positionData", PositionData.OrderToPositionData(order))
                .putExtra("order", GsonUtil.toJsonStr(order));
    }

    /** The waiting screen with the order's status socket open, as the order screen leaves it. */
    protected WaitActivity waitScreen(Order order) {
        WaitActivity wait = launch(WaitActivity.class, waitIntent(order));
        NettyManage.openOrderStatusNetty(wait, order.getOrderCode());
        awaitSocket(OrderNettyTypeEnum.ORDER_STATUS.getValue(order.getOrderCode()));
        return wait;
    }

    /** Waits for the app's socket with the key and lets its first heartbeat tell the stand-in the key. */
    protected static void awaitSocket(String key) {
        waitUntil("socket " + key, () -> NettyManage.channelOpen(key));
        runFor(300);
    }

    /** Waits for the app to ask the dialler for a number; returns the number's URI. */
    protected String dialled() {
        Intent[] dial = new Intent[1];
        waitUntil("dial intent", () -> (dial[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_DIAL.equals(dial[0].getAction()));
        return dial[0].getDataString();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper and the app's background threads run, with the clock moving on as it
     * does in real time, until the condition holds (20 s at most).
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper and the app's background threads run for the time, as in real time. */
    protected static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    /** Waits until the activity's window shows the text (dialogs and tips included). */
    protected static void waitForText(Activity activity, String text) {
        waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(),
                () -> screenText(activity).contains(text));
    }

    /** The texts of the shown views in the activity's window, one per line. */
    protected static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /** The texts of the shown views under root, one per line. */
    protected static String screenText(View root) {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The window of the latest framework dialog (QMUI tips, sheets, pickers, the app's own dialogs). */
    protected static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The texts of the latest framework dialog, which must be showing. */
    protected static String dialogText() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return screenText(latestDialog());
    }

    /** The shown dialog of the activity's dialog fragment with the tag, or null. */
    protected static Dialog dialog(FragmentActivity activity, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /** The last shown view under root that matches (a dialog's view comes after the screen's), or null. */
    protected static View find(View root, Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        for (int i = root instanceof ViewGroup ? ((ViewGroup) root).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the activity's window shows the text, and clicks it there (see {@link #clickText(View, String)}). */
    protected static void clickText(Activity activity, String text) {
        waitForText(activity, text);
        clickText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Clicks the nearest view with a click listener around the last shown text view under root with
     * exactly this text, and runs what the click posts.
     */
    protected static void clickText(View root, String text) {
        View view = find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            fail("nothing to click shows " + text);
        }
        view.performClick();
        idle();
    }

    /** Clicks the view of the activity and runs what the click posts. */
    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** Clicks the view under root (a window, a dialog's window or a fragment's view) and runs what the click posts. */
    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            fail("no view " + root.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle();
    }

    /** Types the text into the text field of the activity. */
    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** Types the text into the text field under root (a window, a dialog's window or a fragment's view). */
    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        idle();
    }

    /** Waits until the list has laid out the row at the position, and returns the row's view. */
    protected static View row(RecyclerView list, int position) {
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The URL that the activity's web view loaded last, or null (none yet, or no such view). */
    protected static String loadedUrl(Activity activity, int id) {
        WebView web = activity.findViewById(id);
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** The text of the activity's text view. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the action while the backend answers the path as one it does not know (code 404), as a
     * request that fails; the path works again afterwards.
     */
    protected static void whileFailing(String path, Runnable action) {
        java.util.Map<String, Object> routes = ReflectionHelpers.getField(backend, "routes");
        Object route;
        synchronized (backend) {
            route = routes.remove(path);
        }
        try {
            action.run();
        } finally {
            synchronized (backend) {
                routes.put(path, route);
            }
        }
    }
}
