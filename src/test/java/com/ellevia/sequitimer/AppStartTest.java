/*
 * Drives each step of the first start by reading, from the previous activity's shadow, the intent
 * it started and building the next activity from that intent. The main looper is idled after each
 * step so posted work runs before anything is checked. The main activity is kept as a controller,
 * so the onboarding result and the later load intent reach the same instance. Native graphics and
 * a fixed 360x640dp screen let the final screen be drawn into a bitmap.
 */
package com.ellevia.sequitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as Android does (launcher activity from the manifest, inside the manifest's
 * application) and walks a first start: onboarding OK, the examples, the first example's button,
 * back on the main screen with that list. Writes target/main-screen.png of the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's explicit component, so an implicit intent with no
        // component would fail here with a null pointer.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // setup() takes the activity through create, start and resume. Idling afterwards runs
        // whatever those steps posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstStartReachesMainScreenWithExampleList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TimerApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent is the one the manifest declares for the launcher. The splash is
        // expected to finish itself once it has started the main screen.
        Activity splash = start(launch);
        assertTrue(splash instanceof SplashScreenActivity);
        assertTrue(splash.isFinishing());

        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        ActivityController<SequiTimerActivity> main =
                Robolectric.buildActivity(SequiTimerActivity.class, mainIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The main screen is expected to ask for onboarding with a for-result start. receiveResult
        // below hands the onboarding activity's result code and data back, as the system would on
        // return.
        ShadowActivity.IntentForResult onboardRequest = shadowOf(main.get()).getNextStartedActivityForResult();
        Activity onboard = start(onboardRequest.intent);
        onboard.findViewById(R.id.buttonShowExamples).performClick();
        shadowOf(main.get()).receiveResult(onboardRequest.intent,
                shadowOf(onboard).getResultCode(), shadowOf(onboard).getResultIntent());

        // The onboarding result is expected to make the main screen start the examples list, which
        // is read here as its next started activity.
        Activity examples = start(shadowOf(main.get()).getNextStartedActivity());
        RecyclerView list = examples.findViewById(R.id.example_list);
        // getChildAt counts on-screen rows, so child 0 is the first example while the list is
        // unscrolled.
        list.getChildAt(0).performClick();

        Activity detail = start(shadowOf(examples).getNextStartedActivity());
        // The example's row arrives through a loader on a background thread.
        CollapsingToolbarLayout toolbar = detail.findViewById(R.id.collapsing_toolbar_layout);
        // Polls up to 100 times, 20 ms apart, so it waits about two seconds at most. If no title
        // arrives, the loop simply ends and the click below still runs.
        for (int i = 0; i < 100 && toolbar.getTitle() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        detail.findViewById(R.id.fab_load_and_play).performClick();
        Intent load = shadowOf(detail).getNextStartedActivity();
        assertEquals(SequiTimerActivity.class.getName(), load.getComponent().getClassName());
        // newIntent delivers the load request to the existing main activity instead of building a
        // second one, matching the component asserted just above.
        main.newIntent(load);
        shadowOf(Looper.getMainLooper()).idle();

        ListView intervals = main.get().findViewById(R.id.intervalPlayerDraggable);
        // The first example is expected to load six rows. The first row is a five-minute warm-up,
        // shown as HH:MM:SS with two fractional digits.
        assertEquals(6, intervals.getAdapter().getCount());
        View first = intervals.getAdapter().getView(0, null, intervals);
        assertEquals("Warm up", ((TextView) first.findViewById(R.id.textViewLabel)).getText().toString());
        assertEquals("00:05:00.00", ((TextView) first.findViewById(R.id.timeViewTime)).getText().toString());

        View screen = main.get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream fails.
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
