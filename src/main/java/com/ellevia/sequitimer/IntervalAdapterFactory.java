package com.ellevia.sequitimer;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Creates {@link IntervalAdapter} instances through
 * {@link IntervalAdapterFactory#create(Context)}.
 * <p>
 * Every call to create returns a new instance of IntervalAdapter.
 */
public final class IntervalAdapterFactory implements Factory<IntervalAdapter> {

  /**
   * Always throws; the adapter needs a Context, so callers must use create(Context).
   */
  @Override
  public IntervalAdapter get() {
    throw new UnsupportedOperationException();
  }

  /**
   * Construct a new IntervalAdapter object from given context.
   *
   * @param context
   *            The context used to construct IntervalAdapter.
   */
  public static IntervalAdapter create(Context context) {
      // Returns a new adapter on every call; its intervalModel is not set here and must be
      // injected afterwards.
      return new IntervalAdapter(context);
  }
}
