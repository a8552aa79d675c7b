/*
 * A single composable lambda, created once in a static field, previews UserProfileProgressbar with
 * fixed values. The body runs only when shouldExecute allows, and trace start and end calls
 * surround it while tracing is active.
 */
package com.teltario.rog.librogaccore.ui.profile.control;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Cached composable lambda used by the preview in UserProfileProgressbar.kt.
public final class ComposableSingletons$UserProfileProgressbarKt {
    public static final ComposableSingletons$UserProfileProgressbarKt INSTANCE = new ComposableSingletons$UserProfileProgressbarKt();
    private static Function2<Composer, Integer, Unit> progressbar = (Function2) ComposableLambdaKt.composableLambdaInstance(-1338492954,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C23@958L58:UserProfileProgressbar.kt#kdzkvj");
        // If shouldExecute returns false, skipToGroupEnd keeps the progress bar from the last
        // composition.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1338492954, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$UserProfileProgressbarKt.lambda$-1338492954.<anonymous> (UserProfileProgressbar.kt:23)");
            }
            // The numbers 0 and 600 are fixed sample inputs. The two strings are written as plain
            // text even though they match EliteLevel constant names.
            UserProfileProgressbarKt.UserProfileProgressbar(0, 600, "Explorer", "Professional", composer, 3510, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    /**
     * This returns the same cached lambda on every call.
     */
    public final Function2<Composer, Integer, Unit> getLambda$_1338492954$librog_accore_release() {
        return progressbar;
    }
}
