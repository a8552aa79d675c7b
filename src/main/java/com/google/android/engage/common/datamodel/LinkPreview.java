/*
 * Holds a link preview's title, hostname and optional image, filled in through a chaining Builder
 * and written to a Bundle. Only the image getter wraps its value in an Optional. The title and
 * hostname getters return whatever was set, null included.
 */
package com.google.android.engage.common.datamodel;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Optional;

public final class LinkPreview {

  public static final class Builder {
    private String title;
    private String hostname;
    private Image image;

    public Builder() {}

    public LinkPreview build() {
      return new LinkPreview(this);
    }

    public Builder setHostname(String hostname) {
      this.hostname = hostname;
      return this;
    }

    public Builder setImage(Image image) {
      this.image = image;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }
  }

  private final String title;
  private final String hostname;
  private final Image image;

  private LinkPreview(Builder builder) {
    this.title = builder.title;
    this.hostname = builder.hostname;
    this.image = builder.image;
  }

  public String getHostname() {
    return this.hostname;
  }

  public Optional<Image> getImage() {
    return Optional.fromNullable(this.image);
  }

  public String getTitle() {
    return this.title;
  }

  /**
   * Title goes under "A" and hostname under "B" only when non-empty. The image's own bundle goes
   * under "C" only when an image was set, so a builder with nothing set yields an empty Bundle.
   */
  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    String str = this.title;
    if (!TextUtils.isEmpty(str)) {
      bundle.putString("A", str);
    }
    String str2 = this.hostname;
    if (!TextUtils.isEmpty(str2)) {
      bundle.putString("B", str2);
    }
    Image image = this.image;
    if (image != null) {
      bundle.putBundle("C", image.zza());
    }
    return bundle;
  }
}
