package com.ellevia.sequitimer;

import com.ellevia.sequitimer.model.TimerRepository;

public final class IntervalsActivity_MembersInjector {
  /**
   * These setters write the fields directly, so those fields must be visible to this package.
   */
  public static void injectTimerListController(IntervalsActivity instance, TimerRepository timerListController) {
    instance.timerListController = timerListController;
  }

  public static void injectAdapter(IntervalsActivity instance, IntervalAdapter adapter) {
    instance.adapter = adapter;
  }
}
