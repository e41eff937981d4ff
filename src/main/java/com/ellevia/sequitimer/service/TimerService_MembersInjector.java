/*
 * Passes each collaborator of a TimerService to it through the matching setter, with one static
 * overload per collaborator type. Each call reaches exactly one setter, so a fully wired service
 * needs all six calls. The code here imposes no order on them.
 */
package com.ellevia.sequitimer.service;

/**
 * Each overload is picked by the static type of its second argument. An object implementing two of
 * these interfaces needs a cast to pick one.
 */
public final class TimerService_MembersInjector {

    /**
     * A bare null literal matches every overload and will not compile without a cast to one
     * parameter type.
     */
    public static void inject(  TimerService service,
                                TimerTracker tracker) {
        service.setTracker(tracker);
    }

    public static void inject(  TimerService service,
                                SpeechControl speech) {
        service.setSpeech(speech);
    }

    public static void inject(  TimerService service,
                                Notifier notifier) {
        service.setNotifier(notifier);
    }

    public static void inject(  TimerService service,
                                Ticker ticker) {
        service.setTicker(ticker);
    }

    public static void inject(  TimerService service,
                                AlarmOutput alarm) {
        service.setAlarm(alarm);
    }

    public static void inject(  TimerService service,
                                PreferenceSource preferences) {
        service.setPreferences(preferences);
    }

}
