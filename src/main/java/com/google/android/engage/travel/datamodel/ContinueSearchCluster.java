/*
 * Collects point-of-interest entities through the nested Builder into a zzk value, which the
 * constructor turns into the zzm value the cluster keeps; zza() adds that value's Bundle to the
 * superclass Bundle, and getEntities reads the entities back from it.
 */
package com.google.android.engage.travel.datamodel;

import android.os.Bundle;

import com.google.android.engage.common.datamodel.Entity;
import com.google.android.engage.common.datamodel.zzk;
import com.google.android.engage.common.datamodel.zzm;

import java.util.List;

public final class ContinueSearchCluster extends com.google.android.engage.common.datamodel.zzf {
   private final zzm zza;

   ContinueSearchCluster(Builder builder, zza unused) {
      super(13);
      this.zza = Builder.zza(builder).zzg();
   }

   @Override
   public final Bundle zza() {
      // Starting from the superclass Bundle keeps its entries alongside key "A".
      Bundle bundle = super.zza();
      bundle.putBundle("A", this.zza.zza());
      return bundle;
   }

   public final List<Entity> getEntities() {
      return this.zza.zzd();
   }

   public static final class Builder {
      private final zzk zza = new zzk();

      public final ContinueSearchCluster.Builder addPointOfInterestEntity(PointOfInterestEntity entity) {
         this.zza.zzd(entity);
         return this;
      }

      public final ContinueSearchCluster build() {
         // The constructor ignores its second argument, so null is passed.
         return new ContinueSearchCluster(this, (zza)null);
      }

      static zzk zza(Builder builder) {
         return builder.zza;
      }
   }
}
