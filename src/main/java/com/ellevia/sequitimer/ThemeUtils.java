/*
 * Supplies theme colors, tinted drawables and single-choice dialogs. loadColors resolves three
 * colors from the current theme into static fields, and each getter calls it while the initialized
 * flag is false. createChoiceDialog passes the repository's loaded id and playable items to
 * createSingleChoiceDialog. That dialog reports the picked id and label through a PairCallback.
 */
package com.ellevia.sequitimer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ellevia.sequitimer.model.TimerRepository;
import com.ellevia.sequitimer.views.ChoiceItem;

import java.util.List;

public class ThemeUtils {

    private static int primaryTextColor;
    private static int backgroundColor;
    private static int inverseTextColor;
    private static boolean initialized = false;
    public static int getBackgroundColor(Context context){ if(!initialized) loadColors(context); return backgroundColor; }

    public static Drawable getTintedDrawable(Context context, int resourceID){
            TypedValue typedValue = new TypedValue();

            // resolveAttribute is called with resolveRefs set to false, so typedValue.data is
            // passed to getColor as a color resource id.
            context.getTheme().resolveAttribute(R.attr.colorControlNormal, typedValue, false);

            Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(context, resourceID));
            // Below Lollipop, the wrapped drawable is mutated before the filter is set, so the
            // filter does not reach other users of the same drawable state.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                d.mutate().setColorFilter(ContextCompat.getColor(context, typedValue.data), PorterDuff.Mode.SRC_IN);
            else
                DrawableCompat.setTint(d, ContextCompat.getColor(context, typedValue.data));

        return d;
    }

    public static AlertDialog createSingleChoiceDialog(Context context, String title, final PairCallback callback,
                                               DialogInterface.OnDismissListener dismissListener,
                                               int selectedID, final List<ChoiceItem> items) {

        String[] choices = new String[items.size()];
        // Stays -1 when no item matches selectedID, which shows the list with nothing checked.
        // With duplicate ids, the last match wins.
        int selectedIndex = -1;

        for (int index = 0; index < items.size(); index++) {
            if(items.get(index).getId() == selectedID)
                selectedIndex = index;
            choices[index] = items.get(index).getLabel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // which is an index into choices, and choices was filled in the same order as items, so
        // items.get(which) is the tapped entry.
        builder.setSingleChoiceItems(choices, selectedIndex, (dialog, which) -> {
            ChoiceItem item = items.get(which);
            callback.onPairReceived(item.getId(), item.getLabel());
            dialog.dismiss();
        });
        // Cancelling, for example with back, dismisses the dialog without calling the callback.
        builder.setOnCancelListener(DialogInterface::dismiss);
        AlertDialog dialog = builder.create();
        // A null listener leaves the dialog's dismiss listener unset.
        if(dismissListener != null)
            dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    public static AlertDialog createChoiceDialog(Context context, String title,
                                         final PairCallback callback,
                                         DialogInterface.OnDismissListener dismissListener,
                                         TimerRepository repository){
        // getPlayableViews is called with false, and the loaded id preselects the matching entry.
        return createSingleChoiceDialog(context, title, callback, dismissListener, repository.getLoadedId(), repository.getPlayableViews(false));
    }

    public static void setTint(Drawable mDrawable, int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, tinting goes through DrawableCompat.wrap and mutate(). Older
            // versions get an SRC_IN color filter on the drawable itself.
            DrawableCompat.wrap(mDrawable).mutate().setTint(color);
        } else {
            // The filter goes straight onto the drawable passed in, with no wrap or mutate, unlike
            // in getTintedDrawable.
            mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static int getPrimaryTextColor(Context context){ if(!initialized) loadColors(context);  return primaryTextColor; }

    public static int getInverseTextColor(Context context){ if(!initialized) loadColors(context); return inverseTextColor; }

    /**
     * All four lookups share one TypedValue. Each value is read right after its resolveAttribute
     * call, before the next lookup overwrites it.
     */
    private static void loadColors(Context context){
        TypedValue typedValue = new TypedValue();

        context.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, false);
        backgroundColor = ContextCompat.getColor(context, typedValue.data);

        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, false);
        primaryTextColor = ContextCompat.getColor(context, typedValue.data);

        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, false);
        ContextCompat.getColor(context, typedValue.data);

        context.getTheme().resolveAttribute(android.R.attr.textColorPrimaryInverse, typedValue, false);
        inverseTextColor = ContextCompat.getColor(context, typedValue.data);
    }

}
