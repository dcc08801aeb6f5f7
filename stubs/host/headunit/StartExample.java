// The start example: the app on its host, Robolectric, connected to the head-unit stand-in.
package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrabex.DeviceListActivity;
import com.dorrabex.MainActivity;
import com.dorrabex.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start example: the app on its host, which is Robolectric here. The host's part only: the
 * phone with Bluetooth on and the unit (the head-unit stand-in) paired; then MainActivity starts,
 * the user picks the unit in the app's device list, and the app connects through its own code.
 * It prints what the home screen shows, saves a screenshot under target/, and shows a mode switch
 * from the unit opening its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(StartExample.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        HeadUnit unit = new HeadUnit("00:11:22:33:44:55", "Car head unit");
        PhoneHost.pair(unit);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        System.out.println("MainActivity started; the welcome view shows: "
                + (main.findViewById(R.id.imageView_welcome) != null));

        // a moment later, the user taps the connect button and picks the unit in the device list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(main.findViewById(R.id.bt_connect));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<DeviceListActivity> list =
                Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup();
        ListView paired = list.get().findViewById(R.id.paired_devices);
        System.out.println("device list: " + paired.getAdapter().getItem(0).toString().replace('\n', ' '));
        paired.performItemClick(paired.getChildAt(0), 0, 0);
        shadowOf(main).receiveResult(pick.intent, shadowOf(list.get()).getResultCode(),
                shadowOf(list.get()).getResultIntent());

        PhoneHost.waitFor("the home screen", () -> main.findViewById(R.id.radio_btn) != null
                && ((TextView) main.findViewById(R.id.vol_value)).getText().length() > 0);
        System.out.println("connected to " + unit.name + "; the home screen shows:");
        System.out.println("  status icon: " + drawableName(main, (ImageView) main.findViewById(R.id.bt_connect)));
        System.out.println("  buttons: " + buttons(main, main.findViewById(R.id.mainui_btn_group)));
        SeekBar volume = main.findViewById(R.id.vol_seek_bar);
        System.out.println("  volume: " + volume.getProgress() + " of " + volume.getMax()
                + ", mute: " + drawableName(main, (ImageView) main.findViewById(R.id.vol_mute_btn)));
        screenshot(main, "target/home-screen.png");

        // a person at the unit switches it to the radio
        shadowOf(main).clearNextStartedActivities();
        unit.send(0x04, 1);
        PhoneHost.waitFor("the radio screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity radio = PhoneHost.launchNext(main).get();
        System.out.println("the unit switched to the radio: " + radio.getTitle() + " opened");
        unit.disconnect();
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String drawableName(Activity activity, ImageView view) {
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        return activity.getResources().getResourceEntryName(id);
    }

    private static String buttons(Activity activity, View view) {
        if (view instanceof ViewGroup) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.append(buttons(activity, ((ViewGroup) view).getChildAt(i)));
            }
            return names.toString();
        }
        if (view instanceof ImageView && view.getId() != View.NO_ID && view.isShown()) {
            return activity.getResources().getResourceEntryName(view.getId()) + " ";
        }
        return "";
    }

    private static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
