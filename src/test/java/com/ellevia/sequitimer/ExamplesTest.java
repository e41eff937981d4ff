/*
 * Robolectric tests for the example screens. The list activity must show three examples in a fixed
 * order, and a tap must start the detail activity with that example's id. Started with id 2, the
 * detail activity fills the collapsing toolbar title, a picture and a WebView with the example's
 * text once its loader delivers. Up from the detail is checked through a shadow that records the
 * intent given to navigateUpTo and does not navigate.
 */
package com.ellevia.sequitimer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExamplesTest {
    /**
     * The application context resolves the string resources that the expected texts are compared
     * with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listShowsExamplesByNameAndTapOpensDetail() {
        ExampleListActivity activity = Robolectric.setupActivity(ExampleListActivity.class);
        // Runs the posted layout work, so the RecyclerView has laid out its rows before they are
        // counted.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.example_list);
        // getChildCount counts only laid-out children, so this also requires all three rows to fit
        // on screen.
        assertEquals(3, list.getChildCount());
        assertEquals(context.getString(R.string.example_workout01_title), ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(context.getString(R.string.example_cooking01_title), ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(context.getString(R.string.example_meditation01_title), ((TextView) list.getChildAt(2)).getText().toString());

        // The second row (index 1) must carry example_id 2. The default of 0 in the read below
        // makes a missing extra fail.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExampleDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("example_id", 0));
    }

    /** Starts the detail of the cooking example and waits for its loader to deliver the row. */
    private ExampleDetailActivity startCookingDetail() throws InterruptedException {
        ExampleDetailActivity activity = Robolectric.buildActivity(ExampleDetailActivity.class,
                new Intent(context, ExampleDetailActivity.class).putExtra("example_id", 2)).setup().get();
        CollapsingToolbarLayout toolbar = activity.findViewById(R.id.collapsing_toolbar_layout);
        // Polls up to 100 times at 20 ms, about 2 s, until the toolbar has a title. Sleeping
        // between idles lets a result posted later by the loader be picked up. On timeout it
        // returns anyway, and the caller's assertions fail.
        for (int i = 0; i < 100 && toolbar.getTitle() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void detailShowsNamePictureAndText() throws InterruptedException {
        ExampleDetailActivity activity = startCookingDetail();
        CollapsingToolbarLayout toolbar = activity.findViewById(R.id.collapsing_toolbar_layout);
        assertEquals(context.getString(R.string.example_cooking01_title), toolbar.getTitle().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.detail_picture)).getDrawable());
        ViewGroup container = activity.findViewById(R.id.example_detail_container);
        // The WebView is the container's first child, and its shadow keeps the HTML from the last
        // loadDataWithBaseURL call.
        String html = shadowOf((WebView) container.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(context.getString(R.string.example_cooking01_text)));
    }

    /** Records the intent of Up, which the system would bring to the front or start. */
    @Implements(Activity.class)
    public static class UpShadowActivity extends ShadowActivity {
        /**
         * Static, so the test can read it after the activity handled Up. It is not reset between
         * tests.
         */
        static Intent upIntent;

        @Implementation
        protected boolean navigateUpTo(Intent intent) {
            upIntent = intent;
            // Returning true reports the navigation as done without starting any activity.
            return true;
        }
    }

    @Test
    @Config(shadows = UpShadowActivity.class)
    public void upReturnsToList() {
        // Started without an example_id extra, because only the Up handling is under test.
        ExampleDetailActivity activity = Robolectric.setupActivity(ExampleDetailActivity.class);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(ExampleListActivity.class.getName(), UpShadowActivity.upIntent.getComponent().getClassName());
    }
}
