/*
 * Application class that adds nothing to BaseTimerApplication.
 */
package com.ellevia.sequitimer;

public class TimerApplication extends BaseTimerApplication {
}
