package com.privirix.passenger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.baidu.mapapi.SDKInitializer;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.stub.backend.BackendStub;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.ShareUtils;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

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

    @After
    public void closeApp() {
        NettyManage.closeAllNetty();
        AppManager.getInstance().removeAllActivity();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a new passenger through the backend's SMS login and register calls; returns the phone. */
    protected static String newPassenger() {
        String phone = "6" + (1000000 + RANDOM.nextInt(9000000));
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

    /**
     * Logs the passenger in with the backend and stores what LoginActivity stores after a login,
     * as a passenger who logged in earlier; returns the token.
     */
    protected String signIn(String phone) {
        JSONObject data = post("/passengerClient/common/passengerLogin", null, "phone", phone,
                "password", PASSWORD, "areaCode", AREA_CODE).getJSONObject("data");
        String token = data.getString("access_token");
        ShareUtils.putString(app, "token", token);
        ShareUtils.putString(app, SysConstants.PASSENGER_DATA, data.getJSONObject(SysConstants.PASSENGER_DATA).toJSONString());
        ShareUtils.putString(app, SysConstants.USER_PHONE, phone);
        ShareUtils.putString(app, SysConstants.AREA_CODE, AREA_CODE);
        SDKInitializer.setAgreePrivacy(app, true);
        SDKInitializer.initialize(app);
        return token;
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

    /** Waits until the activity's window shows the text (dialogs and tips included). */
    protected static void waitForText(Activity activity, String text) {
        waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(),
                () -> screenText(activity).contains(text));
    }

    /** The texts of the shown views in the activity's window, one per line. */
    protected static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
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

    /** Clicks the view of the activity and runs what the click posts. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            fail("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity.getClass().getSimpleName());
        }
        view.performClick();
        idle();
    }

    /** Types the text into the text field of the activity. */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }
}
