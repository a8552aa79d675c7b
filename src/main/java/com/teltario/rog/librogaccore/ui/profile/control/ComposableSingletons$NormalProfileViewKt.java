/*
 * A preview of the normal profile screen is built from two composable lambdas held in static
 * fields. previewContent draws ROGEntryView with an empty destinations navigator and supplies
 * drawerContent as its drawer slot. drawerContent rejects a null drawer state and then shows
 * NormalUserProfileView with three fixed strings. Each lambda runs its body only when
 * shouldExecute allows, and otherwise skips to the end of its group. Trace events are emitted only
 * while a trace is in progress.
 */
package com.teltario.rog.librogaccore.ui.profile.control;

import androidx.compose.material3.DrawerState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.teltario.rog.libroguicore.ui.ROGEntryViewKt;
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

// Cached composable lambdas used by the previews in NormalProfileView.kt.
public final class ComposableSingletons$NormalProfileViewKt {
    public static final ComposableSingletons$NormalProfileViewKt INSTANCE = new ComposableSingletons$NormalProfileViewKt();
    /**
     * The DrawerState argument comes from ROGEntryView. This key and the one given to
     * traceEventStart are the same value.
     */
    private static Function3<DrawerState, Composer, Integer, Unit> drawerContent = (Function3) ComposableLambdaKt.composableLambdaInstance(1101068715,
            false, (Function3<DrawerState, Composer, Integer, Unit>) (it, composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        // This throws a NullPointerException naming the parameter if ROGEntryView passes a null
        // drawer state.
        Intrinsics.checkNotNullParameter(it, "it");
        ComposerKt.sourceInformation(composer, "CN(it)31@1315L184:NormalProfileView.kt#kdzkvj");
        // A false result from shouldExecute means the earlier output stays in place through
        // skipToGroupEnd.
        if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1101068715, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$NormalProfileViewKt.lambda$1101068715.<anonymous> (NormalProfileView.kt:31)");
            }
            // The first argument is null and the three strings are fixed sample text, so the
            // preview never depends on real account data.
            NormalProfileViewKt.NormalUserProfileView(null, "TestAccount", "Pokemon", "Pikachu", composer, 3510);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });
    private static Function2<Composer, Integer, Unit> previewContent = (Function2) ComposableLambdaKt.composableLambdaInstance(880032055,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C27@1188L321:NormalProfileView.kt#kdzkvj");
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(880032055, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$NormalProfileViewKt.lambda$880032055.<anonymous> (NormalProfileView.kt:27)");
            }
            // drawerContent is looked up from the static field each time this lambda executes.
            ROGEntryViewKt.ROGEntryView(null, EmptyDestinationsNavigator.INSTANCE, null, false,
                    ComposableSingletons$NormalProfileViewKt.drawerContent, composer, 25008, 9);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    /**
     * These return the single cached instances rather than building new lambdas.
     */
    public final Function3<DrawerState, Composer, Integer, Unit> getLambda$1101068715$librog_accore_release() {
        return drawerContent;
    }

    public final Function2<Composer, Integer, Unit> getLambda$880032055$librog_accore_release() {
        return previewContent;
    }
}
