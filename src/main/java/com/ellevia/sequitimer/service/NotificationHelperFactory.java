package com.ellevia.sequitimer.service;

import android.content.Context;

/**
 * Creates NotificationHelper through its package-private constructor.
 */
public final class NotificationHelperFactory implements d.d.c_2<NotificationHelper> {
  public static NotificationHelper newInstance(Context context) {
    return new NotificationHelper(context);
  }
}
