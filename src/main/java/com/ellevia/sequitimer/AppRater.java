/*
 * Decides on each call whether to show a rating prompt, keeping a launch counter and the
 * first-launch time in a private preferences file named "apprater". Once the counter reaches seven
 * and fourteen days have passed since the first launch, maybeShowRateDialog builds a dialog in
 * code with three buttons: rate, remind later and no thanks. Rating opens the store listing for
 * the package name stored in a static field. Declining sets a flag that ends all later prompts.
 * Remind later only closes the dialog, so the prompt comes back on the next call that meets the
 * conditions.
 */
package com.ellevia.sequitimer;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    /**
     * Set by maybeShowRateDialog before it can show a dialog, so the rate button always has a
     * package to build its link from.
     */
    private static String packageName;
    static String getPackageName() {
        return packageName;
    }
    // Set your default Application's Name here.
    private static String appName = "SequiTimer";

    /**
     * The no-thanks button reuses the editor from maybeShowRateDialog. That editor has already
     * been applied before any button can be pressed, so the commit here writes the flag as a new
     * change.
     */
    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context, R.style.ElleViaDialog);
        dialog.setTitle(context.getString(R.string.Rate) + " " + appName);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(10, 10, 10, 10);

        TextView tv = new TextView(context);
        tv.setText(String.format(context.getString(R.string._please_rate), appName));
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(context);
        b1.setText(context.getString(R.string.Rate) + " " + appName);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the store's web page when no app on the device handles the market link.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setText(context.getString(R.string._remind_later));
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(context);
        b3.setText(context.getString(R.string._no_thanks));
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }

    public static boolean maybeShowRateDialog(Context mContext) {
        // Stored first because the rate button runs later and reads it through getPackageName.
        packageName = mContext.getApplicationContext().getPackageName();
        boolean ret = false;
        final long minLaunchesUntilPrompt = 7;
        final long minDaysUntilPrompt = 14;
        // Fourteen days in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000.
        final long MILLIS_UNTIL_PROMPT = minDaysUntilPrompt * 24 * 60 * 60 * 1000;
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // After a decline, the method returns before touching the counter, so later calls write
        // nothing and return false.
        if (prefs.getBoolean("dontshowagain", false)) { return false ; }
        String appNameKey = mContext.getResources().getString(R.string.app_name);
        // An empty app_name string keeps the default name.
        if (!appNameKey.equalsIgnoreCase("")) { appName = appNameKey; }
        // Increment launch counter
        SharedPreferences.Editor editor = prefs.edit();
        // The counter goes up before the check, so the seventh call is the first that can qualify:
        // a stored 6 becomes 7, and 7 >= 7. The editor is applied further down on every path past
        // the decline check, whether or not the dialog is shown.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no date has been stored yet. The current time becomes the first launch and is
        // written through the same editor.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        if (launch_count >= minLaunchesUntilPrompt) {
            // Example: with a first launch at time T, the dialog can appear only at T +
            // 1,209,600,000 ms or later, and only while the launch condition also holds.
            if (System.currentTimeMillis() >= date_firstLaunch + MILLIS_UNTIL_PROMPT) {
                showRateDialog(mContext, editor);
                ret = true;
            }
        }
        // Apply changes
        editor.apply();
        return ret;
    }
}
