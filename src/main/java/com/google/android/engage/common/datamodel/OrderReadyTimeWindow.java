/*
 * Holds an optional start and end time, in epoch milliseconds, for when an order will be ready.
 * The Builder's setters take primitive longs but store boxed Longs, so a bound that was never set
 * stays null and reads back as Optional.absent().
 */
package com.google.android.engage.common.datamodel;

import android.os.Bundle;

import com.google.common.base.Optional;

public final class OrderReadyTimeWindow {

  public static final class Builder {
    /**
     * Boxed so that null means "not set"; an explicit 0 is a real value and is kept, not treated
     * as missing.
     */
    private Long startTimestampMillis;
    private Long endTimestampMillis;

    public Builder() {}

    public OrderReadyTimeWindow build() {
      return new OrderReadyTimeWindow(this);
    }

    public Builder setEndTimestampMillis(long endTimestampMillis) {
      this.endTimestampMillis = endTimestampMillis;
      return this;
    }

    public Builder setStartTimestampMillis(long startTimestampMillis) {
      this.startTimestampMillis = startTimestampMillis;
      return this;
    }
  }

  private final Long startTimestampMillis;
  private final Long endTimestampMillis;

  private OrderReadyTimeWindow(Builder builder) {
    this.startTimestampMillis = builder.startTimestampMillis;
    this.endTimestampMillis = builder.endTimestampMillis;
  }

  public Optional<Long> getEndTimestampMillis() {
    return Optional.fromNullable(this.endTimestampMillis);
  }

  public Optional<Long> getStartTimestampMillis() {
    return Optional.fromNullable(this.startTimestampMillis);
  }

  /**
   * Only the bounds that were set are written, start under "A" and end under "B". They are stored
   * as given without being compared, so a start of 5000 with an end of 1000 is written unchanged.
   */
  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    Long l = this.startTimestampMillis;
    if (l != null) {
      bundle.putLong("A", l);
    }
    Long l2 = this.endTimestampMillis;
    if (l2 != null) {
      bundle.putLong("B", l2);
    }
    return bundle;
  }
}
