/*
 * Holds a current price and an optional strikethrough price, both as free-form strings that are
 * never parsed. They are filled in through a Builder and written to a Bundle.
 */
package com.google.android.engage.common.datamodel;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Optional;

public final class Price {

  public static final class Builder {
    private String currentPrice;
    private String strikethroughPrice;

    public Builder() {}

    public Price build() {
      return new Price(this);
    }

    public Builder setCurrentPrice(String currentPrice) {
      this.currentPrice = currentPrice;
      return this;
    }

    public Builder setStrikethroughPrice(String strikethroughPrice) {
      this.strikethroughPrice = strikethroughPrice;
      return this;
    }
  }

  private final String currentPrice;
  private final String strikethroughPrice;

  private Price(Builder builder) {
    this.currentPrice = builder.currentPrice;
    this.strikethroughPrice = builder.strikethroughPrice;
  }

  /**
   * Returned as stored, so this may be null if never set, and empty strings are not filtered out.
   */
  public String getCurrentPrice() {
    return this.currentPrice;
  }

  /**
   * Null and empty both count as absent: "" gives Optional.absent(), while "$9.99" gives
   * Optional.of("$9.99").
   */
  public Optional<String> getStrikethroughPrice() {
    String str = this.strikethroughPrice;
    if (TextUtils.isEmpty(str)) {
      return Optional.absent();
    }
    return Optional.of(str);
  }

  /**
   * Each price is written only when non-empty, the current price under "A" and the strikethrough
   * price under "B"; with neither set, the Bundle is empty.
   */
  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    String str = this.currentPrice;
    if (!TextUtils.isEmpty(str)) {
      bundle.putString("A", str);
    }
    String str2 = this.strikethroughPrice;
    if (!TextUtils.isEmpty(str2)) {
      bundle.putString("B", str2);
    }
    return bundle;
  }
}
