package com.ellevia.sequitimer;

import d.b_2;

import com.ellevia.sequitimer.model.TimerRepository;

public final class PresenterMembersInjector
    implements b_2<IntervalsActivity> {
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
