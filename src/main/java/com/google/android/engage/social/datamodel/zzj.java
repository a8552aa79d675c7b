/*
 * Holds a Uri, a DisplayTimeWindow list and a zzu value read from a builder at construction, and
 * writes them into a Bundle under keys "A", "B" and "C"; getters return the Uri and list as stored
 * and forward two reads to the zzu value.
 */
package com.google.android.engage.social.datamodel;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.engage.common.datamodel.DisplayTimeWindow;
import com.google.android.engage.common.datamodel.zzu;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class zzj {
   private final Uri zza;
   private final List zzc;
   private final zzu zzb;

   zzj(zzh builder, zzi unused) {
      this.zzb = zzh.zzb(builder).zzd();
      this.zza = zzh.zza(builder);
      this.zzc = zzh.zzi(builder).build();
   }

   public final Bundle zzb() {
      Bundle bundle = new Bundle();
      Uri uri = this.zza;
      // A null Uri leaves key "A" out of the Bundle.
      if (uri != null) {
         bundle.putParcelable("A", uri);
      }

      bundle.putBundle("B", this.zzb.zza());
      List windows = this.zzc;
      // An empty list leaves key "C" out rather than storing an empty list.
      if (!windows.isEmpty()) {
         ArrayList list = new ArrayList();
         Iterator iterator = windows.iterator();

         while(iterator.hasNext()) {
            list.add(((DisplayTimeWindow)iterator.next()).zza());
         }

         bundle.putParcelableArrayList("C", list);
      }

      return bundle;
   }

   final Optional zzc() {
      return this.zzb.zzb();
   }

   final Uri zza() {
      return this.zza;
   }

   final List zzd() {
      return this.zzc;
   }

   final List zze() {
      return this.zzb.zzc();
   }
}
