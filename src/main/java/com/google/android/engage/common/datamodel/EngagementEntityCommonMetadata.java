/*
 * Gathers the fields that engagement entities share (title, action URI, subtitle, description and
 * a collection of images and text) and makes them immutable. A mutable Builder collects them:
 * image and text additions go straight to its collection builder, while the other setters keep
 * only the last value given. The constructor reads the builder and hands its collection builder to
 * a new collection object. After that, the holder can be read through getters or written to a
 * Bundle.
 */
package com.google.android.engage.common.datamodel;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Optional;

import java.util.List;

final class EngagementEntityCommonMetadata {

  /**
   * Every setter returns the same builder so calls can chain. This builder has no build method; a
   * metadata object is made by passing the builder to the enclosing constructor.
   */
  static final class Builder {
    private final zzs imageCollectionBuilder;
    private String title;
    private Uri actionUri;
    private String subtitle;
    private String description;

    Builder() {
      imageCollectionBuilder = new zzs();
    }

    public final Builder addImage(Image image) {
      this.imageCollectionBuilder.zza(image);
      return this;
    }

    public final Builder addImages(List<Image> images) {
      this.imageCollectionBuilder.zzb(images);
      return this;
    }

    public final Builder addText(String text) {
      this.imageCollectionBuilder.zzc(text);
      return this;
    }

    public final Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public final Builder setActionUri(Uri actionUri) {
      this.actionUri = actionUri;
      return this;
    }

    public final Builder setSubtitle(String subtitle) {
      this.subtitle = subtitle;
      return this;
    }

    public final Builder setDescription(String description) {
      this.description = description;
      return this;
    }
  }

  private final zzu imageCollection;

  private final String title;

  private final Uri actionUri;

  private final String subtitle;

  private final String description;

  /**
   * The title, URI, subtitle and description references are taken as they are at this moment, so a
   * later call to setTitle or a similar setter on the same builder does not change this instance.
   */
  EngagementEntityCommonMetadata(EngagementEntityCommonMetadata.Builder builder) {
    zzs imageCollectionBuilder = builder.imageCollectionBuilder;
    this.imageCollection = new zzu(imageCollectionBuilder, null);
    this.title = builder.title;
    this.actionUri = builder.actionUri;
    this.description = builder.description;
    this.subtitle = builder.subtitle;
  }

  /**
   * The image collection is always written under "A". Title ("B"), action URI ("C"), description
   * ("D") and subtitle ("E") are written only when set. A null or empty string leaves its key out,
   * so a title of "" produces no "B" entry, and readers must treat a missing key as unset.
   */
  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putBundle("A", this.imageCollection.zza());
    String str = this.title;
    if (!TextUtils.isEmpty(str)) {
      bundle.putString("B", str);
    }
    Uri uri = this.actionUri;
    if (uri != null) {
      bundle.putParcelable("C", uri);
    }
    String str2 = this.description;
    if (!TextUtils.isEmpty(str2)) {
      bundle.putString("D", str2);
    }
    String str3 = this.subtitle;
    if (!TextUtils.isEmpty(str3)) {
      bundle.putString("E", str3);
    }
    return bundle;
  }

  final Optional getImage() {
    return this.imageCollection.zzb();
  }

  /**
   * Null and empty both count as absent: a subtitle of "" returns Optional.absent(), while "Live"
   * returns Optional.of("Live").
   */
  final Optional getSubtitle() {
    String str = this.subtitle;
    boolean isEmpty = TextUtils.isEmpty(str);
    if (isEmpty) {
      return Optional.absent();
    }
    return Optional.of(str);
  }

  final Optional getDescription() {
    String str = this.description;
    boolean isEmpty = TextUtils.isEmpty(str);
    if (isEmpty) {
      return Optional.absent();
    }
    return Optional.of(str);
  }

  final Uri getActionUri() {
    return this.actionUri;
  }

  /**
   * Unlike subtitle and description, the title is returned without an Optional, so callers may get
   * null or an empty string.
   */
  final String getTitle() {
    return this.title;
  }

  final List getImages() {
    return this.imageCollection.zzc();
  }
}
