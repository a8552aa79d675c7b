/*
 * Keeps one composable lambda that shows NetworkErrorDialog driven by a remembered open flag that
 * starts at true. The static initializer creates INSTANCE and the lambda, and the getter returns
 * that same stored lambda on every call.
 */
package com.teltario.rog.librogaccore.ui.control;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Singleton composable lambda used by the NetworkErrorDialog preview.
public final class ComposableSingletons$NetworkErrorDialogKt {
  public static final ComposableSingletons$NetworkErrorDialogKt INSTANCE = new ComposableSingletons$NetworkErrorDialogKt();
  
  /**
   * Its key 1187633613 is also what dialogPreviewContent passes to traceEventStart; keep both
   * equal.
   */
  private static final Function2<Composer, Integer, Unit> dialogPreview = (Function2) ComposableLambdaKt.composableLambdaInstance(1187633613, false, (Function2<Composer, Integer, Unit>) ComposableSingletons$NetworkErrorDialogKt::dialogPreviewContent);
  
  private static Unit dialogPreviewContent(Composer composer, int changed) {
    ComposerKt.sourceInformation(composer, "C31@1318L33,30@1273L88:NetworkErrorDialog.kt#oo7aju");
    if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
      if (ComposerKt.isTraceInProgress())
        ComposerKt.traceEventStart(1187633613, changed, -1, "com.teltario.rog.librogaccore.ui.control.ComposableSingletons$NetworkErrorDialogKt.lambda$1187633613.<anonymous> (NetworkErrorDialog.kt:30)"); 
      ComposerKt.sourceInformationMarkerStart(composer, -1145396850, "CC(remember):NetworkErrorDialog.kt#9igjgp");
      // On first composition the slot holds Composer's Empty sentinel, so a MutableState of true
      // with structural equality is created and stored; later passes get that same state back, so
      // a value written to it survives recomposition.
      Object remembered = composer.rememberedValue();
      if (remembered == Composer.Companion.getEmpty()) {
        remembered = SnapshotStateKt.mutableStateOf(Boolean.valueOf(true), SnapshotStateKt.structuralEqualityPolicy());
        composer.updateRememberedValue(remembered);
      } 
      MutableState state = (MutableState) remembered;
      ComposerKt.sourceInformationMarkerEnd(composer);
      // The dialog receives the state object itself rather than its value, so it can read and
      // change the flag; the other two parameters are left null.
      NetworkErrorDialogKt.NetworkErrorDialog(state, null, null, composer, 6, 6);
      if (ComposerKt.isTraceInProgress())
        ComposerKt.traceEventEnd(); 
    } else {
      composer.skipToGroupEnd();
    } 
    return Unit.INSTANCE;
  }
  
  public final Function2<Composer, Integer, Unit> getLambda$1187633613$librog_accore_release() {
    return dialogPreview;
  }
}
