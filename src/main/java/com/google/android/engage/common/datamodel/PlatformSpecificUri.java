/*
 * Ties an action URI to an int platform type and writes both into a Bundle. The Builder starts the
 * platform type at 0, so an unset type is stored as 0.
 */
package com.google.android.engage.common.datamodel;

import android.net.Uri;
import android.os.Bundle;

public final class PlatformSpecificUri {

  public static final class Builder {
    private Uri actionUri;
    private int platformType;

    public Builder() {
      this.platformType = 0;
    }

    public PlatformSpecificUri build() {
      return new PlatformSpecificUri(this);
    }

    public Builder setActionUri(Uri actionUri) {
      this.actionUri = actionUri;
      return this;
    }

    public Builder setPlatformType(int platformType) {
      this.platformType = platformType;
      return this;
    }
  }

  private final Uri actionUri;
  private final int platformType;

  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    Uri uri = this.actionUri;
    if (uri != null) {
      bundle.putParcelable("A", uri);
    }
    // The platform type is written every time, even at its default 0, while the URI under "A" is
    // left out when null. Readers can therefore count on "B" being present.
    bundle.putInt("B", this.platformType);
    return bundle;
  }

  private PlatformSpecificUri(Builder builder) {
    this.actionUri = builder.actionUri;
    this.platformType = builder.platformType;
  }

  public Uri getActionUri() {
    return this.actionUri;
  }

  public int getPlatformType() {
    return this.platformType;
  }
}
