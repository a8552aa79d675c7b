/*
 * Two composable lambdas in static fields preview UserProfileImage with and without an elite
 * level. superEliteImage passes EliteLevel.SuperElite. defaultImage passes null for the level,
 * which shows the image when no tier is given. Both lambdas skip their body when the changed flags
 * allow and reuse the previous output through skipToGroupEnd. Trace events are sent only while
 * tracing is active.
 */
package com.teltario.rog.librogaccore.ui.profile.control;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Cached composable lambdas used by the previews in UserProfileImage.kt.
public final class ComposableSingletons$UserProfileImageKt {
    public static final ComposableSingletons$UserProfileImageKt INSTANCE = new ComposableSingletons$UserProfileImageKt();
    private static Function2<Composer, Integer, Unit> superEliteImage = (Function2) ComposableLambdaKt.composableLambdaInstance(-2033145377,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C34@1407L136:UserProfileImage.kt#kdzkvj");
        // When shouldExecute returns false, skipToGroupEnd reuses the image already drawn.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2033145377, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$UserProfileImageKt.lambda$-2033145377.<anonymous> (UserProfileImage.kt:34)");
            }
            // Only the third argument differs from defaultImage, so the two previews can be
            // compared tier against no tier.
            UserProfileImageKt.UserProfileImage(null, null, EliteLevel.SuperElite, composer, 438, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });
    private static Function2<Composer, Integer, Unit> defaultImage = (Function2) ComposableLambdaKt.composableLambdaInstance(-918576525,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C47@1732L92:UserProfileImage.kt#kdzkvj");
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-918576525, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$UserProfileImageKt.lambda$-918576525.<anonymous> (UserProfileImage.kt:47)");
            }
            // A null level is passed on purpose to show the fallback look. The first two arguments
            // are null, as in the other preview.
            UserProfileImageKt.UserProfileImage(null, null, null, composer, 438, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    public final Function2<Composer, Integer, Unit> getLambda$_2033145377$librog_accore_release() {
        return superEliteImage;
    }

    public final Function2<Composer, Integer, Unit> getLambda$_918576525$librog_accore_release() {
        return defaultImage;
    }
}
