/*
 * A single static composable lambda previews ProfileRow with a fixed title and content string. The
 * lambda skips its body when its changed flags allow, and it emits trace events only during an
 * active trace.
 */
package com.teltario.rog.librogaccore.ui.profile.control;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Cached composable lambda used by the preview in UserProfileRow.kt.
public final class ComposableSingletons$UserProfileRowKt {
    public static final ComposableSingletons$UserProfileRowKt INSTANCE = new ComposableSingletons$UserProfileRowKt();
    private static Function2<Composer, Integer, Unit> profileRow = (Function2) ComposableLambdaKt.composableLambdaInstance(1498124298,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C25@1043L94:UserProfileRow.kt#kdzkvj");
        // A false result reuses the earlier row through skipToGroupEnd instead of drawing it
        // again.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1498124298, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$UserProfileRowKt.lambda$1498124298.<anonymous> (UserProfileRow.kt:25)");
            }
            // Both arguments are literal placeholders, so the preview does not depend on any
            // profile state.
            UserProfileRowKt.ProfileRow("Title", "ContentString", composer, 54, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    /**
     * This returns the shared instance and never creates a new lambda.
     */
    public final Function2<Composer, Integer, Unit> getLambda$1498124298$librog_accore_release() {
        return profileRow;
    }
}
