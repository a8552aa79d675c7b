/*
 * Reads its values from a builder once at construction and exposes them two ways: packed into a
 * Bundle under single-letter keys, or one by one through getters, most returning Optional. The zzu
 * value supplies its own nested bundle and the results of zzc and zzg.
 */
package com.google.android.engage.audio.datamodel;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.engage.common.datamodel.zzu;
import com.google.common.base.Optional;

import java.util.List;

final class zzc {
    private final zzu zza_2;
    private final String zzb;
    private final String zzc;
    private final Long zzd;
    private final Integer zze;

    zzc(zza builder, zzb options) {
        this.zza_2 = zza.zzh(builder).zzd();
        this.zzb = zza.zzl(builder);
        this.zzc = zza.zzk(builder);
        this.zzd = zza.zzj(builder);
        this.zze = zza.zzi(builder);
    }

    /**
     * Empty or null strings and null numbers are left out rather than stored, so a reader sees a
     * missing key for each; key A is always written.
     */
    public final Bundle zza() {
        Bundle bundle = new Bundle();
        bundle.putBundle("A", this.zza_2.zza());
        String bValue = this.zzb;
        if (!TextUtils.isEmpty(bValue)) {
            bundle.putString("B", bValue);
        }
        String cValue = this.zzc;
        if (!TextUtils.isEmpty(cValue)) {
            bundle.putString("C", cValue);
        }
        Long dValue = this.zzd;
        if (dValue != null) {
            bundle.putLong("D", dValue.longValue());
        }
        Integer eValue = this.zze;
        if (eValue != null) {
            bundle.putInt("E", eValue.intValue());
        }
        return bundle;
    }

    /**
     * Empty and null both give absent, so "" becomes absent, unlike zzf, which returns zzb as
     * stored.
     */
    final Optional zzb() {
        String cValue = this.zzc;
        if (!TextUtils.isEmpty(cValue)) {
            return Optional.of(cValue);
        }
        return Optional.absent();
    }

    final Optional zzc() {
        return this.zza_2.zzb();
    }

    final Optional zzd() {
        return Optional.fromNullable(this.zzd);
    }

    final Optional zze() {
        return Optional.fromNullable(this.zze);
    }

    final String zzf() {
        return this.zzb;
    }

    final List zzg() {
        return this.zza_2.zzc();
    }
}
