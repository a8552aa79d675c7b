/*
 * Holds a food entity's common data, URI, rating and title, all copied from a builder once at
 * construction. It exposes them either packed into a Bundle by zzb or through Optional-returning
 * accessors, which treat a null rating or an empty title as absent.
 */
package com.google.android.engage.food.datamodel;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.engage.common.datamodel.Rating;
import com.google.android.engage.common.datamodel.zzu;
import com.google.common.base.Optional;

import java.util.List;

final class zzc {
  private final zzu commonData;
  private final Uri uri;
  private final Rating rating;
  private final String title;

  /**
   * Reads every field from the builder; the second parameter is not used.
   */
  zzc(zza builder, zzb foodEntityCallback) {
    commonData = zza.zzb(builder).zzd();
    uri = zza.zza(builder);
    rating = zza.zzc(builder);
    title = zza.zzj(builder);
  }

  // Optional values are only written when present.
  public final Bundle zzb() {
    Bundle result = new Bundle();
    // Common data is written under key "A" even when every other value is missing.
    result.putBundle("A", commonData.zza());
    Uri tempUri = uri;
    if (tempUri != null) {
      result.putParcelable("B", tempUri);
    }
    String tempTitle = title;
    // TextUtils.isEmpty treats both null and "" as empty, so neither is stored, matching zze.
    if (!TextUtils.isEmpty(tempTitle)) {
      result.putString("D", tempTitle);
    }
    Rating tempRating = rating;
    if (tempRating != null) {
      result.putBundle("C", tempRating.zza());
    }
    return result;
  }

  final Optional zzc() {
    return commonData.zzb();
  }

  final Optional zzd() {
    // A null rating becomes Optional.absent().
    return Optional.fromNullable(rating);
  }

  final Optional zze() {
    String tempTitle = title;
    if (!TextUtils.isEmpty(tempTitle)) {
      return Optional.of(tempTitle);
    } else {
      return Optional.absent();
    }
  }

  final Uri zza() {
    return uri;
  }

  final List zzf() {
    return commonData.zzc();
  }

}
