package com.ellevia.sequitimer;

import com.ellevia.sequitimer.model.TimerRepository;

public final class PresenterController_MembersInjector {
  /**
   * These setters write the fields directly, so those fields must be visible to this package.
   */
  public static void injectSequence(IntervalsActivity instance, TimerRepository sequence) {
    instance.timerListController = sequence;
  }

  public static void injectService(IntervalsActivity instance, IntervalAdapter service) {
    instance.adapter = service;
  }
}
