package com.ellevia.sequitimer;

import android.content.Context;

/**
 * Creates {@link IntervalListAdapter} instances; its dataSource is injected afterwards.
 */
public final class IntervalListAdapterFactory {
  public static IntervalListAdapter create(Context context) {
      return new IntervalListAdapter(context);
  }
}
