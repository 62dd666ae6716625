/*
 * Runs the passenger app's home map and order-launch screens against the test backend, one job per
 * test. Most tests start from home(), which signs in a new passenger, stores the sign-in token in
 * the token field and waits for the departure label. destination() then searches a place and
 * returns the launch screen it opens. Map-based checks locate points by reading the Baidu camera
 * target and comparing metre distances with DistanceUtil. Orders placed on screen are read back
 * through currentOrders(), which uses the same token.
 */
package com.privirix.passenger.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.privirix.passenger.AppTestCase;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.LaunchOrderActivity;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.activity.WaitActivity;
import com.privirix.passenger.activity.order.OrderList;
import com.privirix.passenger.constant.enums.FileRefTypeEnum;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs of the home map and of launching orders.
 */
public class HomeAndLaunchJobsTest extends AppTestCase {

    /**
     * Fixed points as latitude and longitude in degrees; previewRoute measures the straight-line
     * distance between STATION and FISHER_GIRL.
     */
    private static final LatLng STATION = new LatLng(22.213646, 113.553093);
    private static final LatLng BORDER_GATE = new LatLng(22.212043, 113.554789);
    private static final LatLng FISHER_GIRL = new LatLng(22.271077, 113.590229);

    /**
     * Written by home() and by resumeOrderFromHome, and read later by currentOrders() and the
     * photo-upload check, so each test must sign in before it uses them.
     */
    private String token;


    /**
     * System properties live for the whole JVM, so the location set by seeMyPositionOnTheMap is
     * removed after every test to keep it from reaching the next one.
     */
    @After
    public void clearLocation() {
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
    }

    /** The camera follows the first location fix, and the locate button brings it back. */
    @Test
    public void seeMyPositionOnTheMap() {
        System.setProperty("location.lat", String.valueOf(FISHER_GIRL.latitude));
        System.setProperty("location.lng", String.valueOf(FISHER_GIRL.longitude));
        MainActivity main = home("珠海渔女附近");
        BaiduMap map = ((MapView) main.findViewById(R.id.main_mapview)).getMap();
        // The camera target must lie within 5 metres of the location set in the two properties
        // above.
        assertNear(FISHER_GIRL, map.getMapStatus().target);

        // Dragging moves the camera away from the fix first, so the locate button has something to
        // undo.
        drag(main, BORDER_GATE);
        waitForText(main, "拱北口岸附近");
        click(main, R.id.im_location_btn);
        waitForText(main, "珠海渔女附近");
        assertNear(FISHER_GIRL, map.getMapStatus().target);
    }

    /** Dragging the map picks the departure by reverse geocoding. */
    @Test
    public void pickDepartureByDraggingTheMap() {
        MainActivity main = home("珠海站附近");
        drag(main, BORDER_GATE);
        waitForText(main, "拱北口岸附近");
        LaunchOrderActivity launch = destination(main, "珠海渔女");
        assertEquals("拱北口岸附近", text(launch, R.id.my_start_poi));
    }

    /** The departure picked by search in another city, kept in the search history. */
    @Test
    public void pickDepartureBySearch() {
        MainActivity main = home("珠海站附近");
        click(main, R.id.present_location);
        click(main, R.id.choice_city);
        click(main, R.id.macau_btn);
        assertEquals("澳门特别行政区", text(main, R.id.choice_city));
        type(main, R.id.poiEdit, "大三巴");
        pickRow(main, R.id.list_linearLayout, "澳门大三巴牌坊");
        waitForText(main, "上车点：澳门大三巴牌坊");
        BaiduMap map = ((MapView) main.findViewById(R.id.main_mapview)).getMap();
        // The camera is checked against a fixed point near the chosen place with the same 5 metre
        // tolerance assertNear uses.
        waitUntil("map at the departure", () -> DistanceUtil.getDistance(map.getMapStatus().target, new LatLng(22.1974, 113.5409)) < 5);

        // Opening the departure search a second time should list the place just chosen, so the
        // same row is picked again without typing.
        click(main, R.id.present_location);
        pickRow(main, R.id.list_linearLayout, "澳门大三巴牌坊");
        waitForText(main, "上车点：澳门大三巴牌坊");
    }

    /** Picking the destination opens the launch screen with both ends. */
    @Test
    public void pickDestination() {
        MainActivity main = home("珠海站附近");
        LaunchOrderActivity launch = destination(main, "珠海渔女");
        assertEquals("珠海站附近", text(launch, R.id.my_start_poi));
        assertEquals("珠海渔女", text(launch, R.id.my_dest_poi));
    }

    /** The booking picker offers now+25 min first; the chosen time shows, and closing it clears it. */
    @Test
    public void chooseBookingTime() {
        MainActivity main = home("珠海站附近");
        click(main, R.id.booking_view);
        choose(main);
        String label = text(main, R.id.booking_time);
        // The label carries no year, so the current year is put in front of it and the pattern
        // treats the label's prefix as literal text.
        Date chosen = DateUtil.parse(DateUtil.thisYear() + label, "yyyy预约时间：MM月dd日 HH:mm");
        // Integer division truncates to whole minutes. For example, a chosen time of 10:25:00 read
        // at 10:00:40 is 1,460,000 ms, which gives 24, so the range 23 to 25 leaves room for the
        // seconds that pass before this line runs.
        long minutes = (chosen.getTime() - System.currentTimeMillis()) / 60000;
        assertTrue(label, minutes >= 23 && minutes <= 25);
        assertEquals(View.VISIBLE, main.findViewById(R.id.booking_time_layout).getVisibility());

        click(main, R.id.booking_time_close);
        assertEquals(View.GONE, main.findViewById(R.id.booking_time_layout).getVisibility());
    }

    /** The passenger channel's live adverts: banner and notice list. */
    @Test
    public void seeHomeAdverts() {
        MainActivity main = home("珠海站附近");
        RecyclerView notices = main.findViewById(R.id.advert_list_view);
        // The adapter is set only once the adverts arrive, so its count is read only after the
        // wait.
        waitUntil("the notices", () -> notices.getAdapter() != null);
        assertEquals(1, notices.getAdapter().getItemCount());
        com.youth.banner.Banner<?, ?> banner = main.findViewById(R.id.banner);
        assertEquals(2, banner.getRealCount());
    }

    /** The home banner resumes one order on its status screen, several in the order list. */
    @Test
    public void resumeOrderFromHome() {
        String phone = newPassenger();
        token = signIn(phone);
        // The order is created through the backend before the home screen opens, so the screen's
        // banner has an order to show.
        createOrder(token, false);
        MainActivity main = launch(MainActivity.class);
        waitForText(main, main.getString(R.string.orderTipsWait));
        click(main, R.id.btn_check_order);
        next(WaitActivity.class);

        // A second open order changes the banner to the multi-order text, formatted with the count
        // 2, and its button then leads to the order list instead.
        createOrder(token, false);
        main = launch(MainActivity.class);
        waitForText(main, main.getString(R.string.moreOrderTips, "2"));
        click(main, R.id.btn_check_order);
        next(OrderList.class);
    }

    /** The route's distance shows on the launch screen. */
    @Test
    public void previewRoute() {
        MainActivity main = home("珠海站附近");
        LaunchOrderActivity launch = destination(main, "珠海渔女");
        waitForText(launch, "预计里程");
        // Everything except digits and dots is stripped from the label, so text such as "about
        // 3.21 km" becomes "3.21".
        String km = text(launch, R.id.real_time_desc).replaceAll("[^0-9.]", "");
        // DistanceUtil returns metres, so dividing by 1000 gives kilometres. The 0.02 tolerance
        // then allows up to 20 metres of difference from the straight-line distance.
        double straight = DistanceUtil.getDistance(STATION, FISHER_GIRL) / 1000;
        assertEquals(straight, Double.parseDouble(km), 0.02);
    }

    /** A pickup-spot photo is attached and uploaded with the new order. */
    @Test
    public void attachPickupPhoto() throws Exception {
        MainActivity main = home("珠海站附近");
        LaunchOrderActivity launch = destination(main, "珠海渔女");
        waitForText(launch, "预计里程");
        click(launch, R.id.location_picture_btn);
        // The picture dialog stays open underneath the camera dialog and is reused after the photo
        // is taken.
        View dialog = latestDialog();
        click(dialog, R.id.dialog_location_picture_btn);
        // no camera binds here: the torch has nothing to switch
        click(latestDialog(), R.id.flash_lamp);
        click(latestDialog(), R.id.take_picture_btn);
        // The JPEG written by picture() is posted on the default EventBus, and idle() gives
        // subscribers a turn before the preview is opened.
        EventBus.getDefault().post(new File(picture(launch)));
        idle();
        click(dialog, R.id.preview_picture_btn);
        View preview = latestDialog();
        assertNotNull(((ImageView) preview.findViewById(R.id.preview_picture)).getDrawable());
        click(preview, R.id.close_preview_picture);
        click(dialog, R.id.confirm_picture);
        // Once the photo is confirmed, the cover over the photo button should be hidden.
        assertEquals(View.GONE, launch.findViewById(R.id.location_picture_cover).getVisibility());

        click(launch, R.id.take_taxi_btn);
        next(WaitActivity.class);
        JSONObject order = currentOrders().getJSONObject(0);
        // The file list for the order id and the boarding-point file type is read again until its
        // data is present.
        waitUntil("the photo upload", () -> post("/fileClient/file/getFileList", token,
                "refId", order.getString("orderId"), "refType", FileRefTypeEnum.ABOARD_CAR_POINT.getValue()).get("data") != null);
    }

    /** A real-time order goes out with its route and estimate; a second one is held back. */
    @Test
    public void launchRealTimeOrder() {
        MainActivity main = home("珠海站附近");
        LaunchOrderActivity launch = destination(main, "珠海渔女");
        waitForText(launch, "预计里程");
        // the estimate that follows the route arrives, as a passenger takes a moment to tap
        runFor(1000);
        click(launch, R.id.take_taxi_btn);
        next(WaitActivity.class);

        JSONObject order = currentOrders().getJSONObject(0);
        assertEquals("珠海站附近", order.getString("orderDepartName"));
        assertEquals("珠海渔女", order.getString("orderArriveName"));
        assertEquals("440402", order.getString("orderDepartCityCode"));
        assertEquals(OrderTypeEnum.REAL_TIME.getValue(), order.getInteger("orderType"));
        BigDecimal km = order.getBigDecimal("orderKilometer");
        // The kilometres are rounded half-up to a whole number before they go into the estimate
        // path, for example 3.5 becomes 4 and 3.49 becomes 3. The path then joins that number and
        // the city code with '&'.
        JSONObject estimate = get("/passengerClient/estimate/client/price/"
                + km.setScale(0, RoundingMode.HALF_UP) + "&440402", token);
        assertEquals(estimate.getJSONObject("data").getBigDecimal("data"), order.getBigDecimal("orderPredictFund"));

        // With one order still open, a second launch must be refused: the underway message shows
        // and the backend still lists a single current order.
        main = launch(MainActivity.class);
        waitForText(main, main.getString(R.string.orderTipsWait));
        waitForText(main, "上车点：珠海站附近");
        launch = destination(main, "珠海大剧院");
        click(launch, R.id.take_taxi_btn);
        waitForText(launch, launch.getString(R.string.be_being_underway));
        assertEquals(1, currentOrders().size());
    }

    /** A reserved order goes out with its booking time. */
    @Test
    public void launchReservedOrder() {
        MainActivity main = home("珠海站附近");
        click(main, R.id.booking_view);
        choose(main);
        LaunchOrderActivity launch = destination(main, "珠海渔女");
        // Choosing a booking time turns the launch button into its booking text and fills in the
        // booking time line.
        assertEquals(launch.getString(R.string.bookingTaxi), text(launch, R.id.take_taxi_btn));
        assertTrue(text(launch, R.id.booking_time_text).startsWith("预约"));
        click(launch, R.id.take_taxi_btn);
        next(WaitActivity.class);

        JSONObject order = currentOrders().getJSONObject(0);
        assertEquals(OrderTypeEnum.RESERVATION.getValue(), order.getInteger("orderType"));
        assertNotNull(order.get("orderReservationDate"));
    }

    /** Signs a new passenger in and opens the home screen, once it names the departure. */
    private MainActivity home(String departure) {
        // Each call signs in a fresh passenger, so no orders from earlier tests reach the home
        // banner or currentOrders().
        token = signIn(newPassenger());
        MainActivity main = launch(MainActivity.class);
        waitForText(main, "上车点：" + departure);
        return main;
    }

    /** Picks the destination by search on the home screen; returns the launch screen it opens. */
    private LaunchOrderActivity destination(MainActivity main, String place) {
        // The search row click opens the launch screen, and next() returns it.
        click(main, R.id.destination_location);
        type(main, R.id.destination_poi_edit, place);
        pickRow(main, R.id.destination_list_linearLayout, place);
        return next(LaunchOrderActivity.class);
    }

    /** Waits for a search row naming the place, and clicks it. */
    private static void pickRow(MainActivity main, int listId, String place) {
        RecyclerView list = main.findViewById(listId);
        // A lambda cannot assign a local variable, so the matching row is passed out through this
        // one-element array.
        View[] row = new View[1];
        waitUntil("row " + place, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.poiResultName);
                // A row matches only while the list is visible and only when its name equals the
                // place exactly. A longer name that merely contains the place does not match.
                if (list.getVisibility() == View.VISIBLE && place.equals(name.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        // The click happens after the wait, and idle() lets the click's work finish before the
        // caller goes on.
        row[0].performClick();
        idle();
    }

    /** Drags the map so that the place comes under the centre marker. */
    private static void drag(MainActivity main, LatLng place) {
        MapView mapView = main.findViewById(R.id.main_mapview);
        BaiduMap map = mapView.getMap();
        // Both the place and the current camera target are turned into screen pixels. Dragging the
        // place's pixel onto the target's pixel puts the place under the centre.
        Point from = map.getProjection().toScreenLocation(place);
        Point to = map.getProjection().toScreenLocation(map.getMapStatus().target);
        long time = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        // The path is cut into four equal steps, 10 ms apart. For example, with from.x 100 and
        // to.x 300, step 1 gives 150 and step 2 gives 200. The up event lands on the target point
        // at 50 ms.
        for (int step = 1; step <= 4; step++) {
            float x = from.x + (to.x - from.x) * step / 4f;
            float y = from.y + (to.y - from.y) * step / 4f;
            mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, to.x, to.y, 0));
        idle();
    }

    /** Confirms the time the booking picker offers first. */
    private static void choose(MainActivity main) {
        // The latest dialog's OK text is clicked, so the picker keeps the time it offered first.
        clickText(latestDialog(), main.getString(R.string.ok));
    }

    /** A small JPEG in the app's files, as the camera leaves one. */
    private static String picture(LaunchOrderActivity launch) throws Exception {
        File file = new File(launch.getFilesDir(), "0101120000_picture.jpg");
        // A 40 by 30 bitmap filled with one colour gives the JPEG real image content for the
        // preview's drawable check.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private JSONArray currentOrders() {
        // These are the signed-in passenger's open orders; the tests read the newest one at index
        // 0.
        return get("/passengerClient/order/client/currentExistOrder", token).getJSONArray("data");
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // DistanceUtil measures in metres, so points under 5 metres apart count as the same place.
        assertTrue(actual + " is not at " + expected, DistanceUtil.getDistance(expected, actual) < 5);
    }
}
