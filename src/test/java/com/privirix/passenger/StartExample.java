package com.privirix.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.privirix.passenger.activity.login.StartPage;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.stub.backend.BackendStub;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start example (README): starts the backend stand-in, launches the launcher StartPage with
 * Robolectric as the host, lets the 3 s splash pass, saves the screen shown into target/screens/
 * and prints the activity shown. Run by name only; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        BackendStub.start();
        Robolectric.buildActivity(StartPage.class).setup();
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        Activity shown = AppManager.getInstance().getTopActivity();
        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + shown.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity shown: " + shown.getClass().getName() + ", screen saved to " + png.getAbsolutePath());
    }
}
