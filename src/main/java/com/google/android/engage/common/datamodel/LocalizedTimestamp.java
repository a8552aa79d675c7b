/*
 * Pairs an instant with the time zone it belongs to, filled in through a Builder and written to a
 * Bundle as epoch milliseconds plus a zone ID string.
 */
package com.google.android.engage.common.datamodel;

import android.os.Bundle;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;

public final class LocalizedTimestamp {

  public static final class Builder {
    private Instant timestamp;
    private DateTimeZone timezone;

    public Builder() {}

    public LocalizedTimestamp build() {
      return new LocalizedTimestamp(this);
    }

    public Builder setTimestamp(Instant instant) {
      this.timestamp = instant;
      return this;
    }

    public Builder setTimezone(DateTimeZone dateTimeZone) {
      this.timezone = dateTimeZone;
      return this;
    }
  }

  private final Instant timestamp;
  private final DateTimeZone timezone;

  /**
   * Nothing is validated here, so either field may be null and the getters will return null.
   */
  LocalizedTimestamp(Builder builder) {
    this.timestamp = builder.timestamp;
    this.timezone = builder.timezone;
  }

  public Instant getTimestamp() {
    return this.timestamp;
  }

  public DateTimeZone getTimezone() {
    return this.timezone;
  }

  /**
   * Each field is written only when non-null: the instant as milliseconds since the epoch under
   * "A", and the zone as its ID, such as "Europe/Paris", under "B".
   */
  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    Instant instant = this.timestamp;
    if (instant != null) {
      bundle.putLong("A", instant.getMillis());
    }
    DateTimeZone dateTimeZone = this.timezone;
    if (dateTimeZone != null) {
      bundle.putString("B", dateTimeZone.getID());
    }
    return bundle;
  }
}
