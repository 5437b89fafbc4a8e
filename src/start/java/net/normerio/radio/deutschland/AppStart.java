/*
 * Launches the app from its launcher intent under Robolectric with native graphics and runs the
 * main looper until the home list has rows. It then lays the whole window out at a fixed pixel
 * size, draws it into a bitmap and saves it as a PNG. The Picasso provider has to be registered
 * before the activity is built. The loop mixes looper time with real sleeps, so work finishing off
 * the main thread gets its turn.
 */
package net.normerio.radio.deutschland;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import net.normerio.radio.deutschland.activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android does (the manifest's launcher activity) against the station
 * server at AppConstants.serverUrl, lets the home list load and writes target/screenshot.png.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // the host's part: Android creates the manifest's content providers before the app runs
        Robolectric.setupContentProvider(PicassoProvider.class, "net.normerio.radio.deutschland.com.squareup.picasso");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.normerio.radio.deutschland");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, launcher).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_cat);
        // The loop ends after 15 s at the latest, with or without rows. With end = start + 15000,
        // the break needs now > start + 3000, so even rows that arrive at once are captured no
        // sooner than three seconds in.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && System.currentTimeMillis() > end - 12000) {
                break;
            }
        }
        View screen = activity.getWindow().getDecorView();
        // The qualifiers give 400 by 760 dp at xhdpi, a density of 2, hence 800 by 1520 pixels.
        // Measuring and laying out by hand gives the headless window a real size before it is
        // drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1520, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 800, 1520);
        Bitmap bitmap = Bitmap.createBitmap(800, 1520, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screenshot.png");
    }
}
