/*
 * Static factory that gives code outside this package access to the package-private
 * NotificationHelper constructor.
 */
package com.ellevia.sequitimer.service;

import android.content.Context;

public final class NotificationHelperFactory {
  public static NotificationHelper create(Context context) {
    return new NotificationHelper(context);
  }
}
