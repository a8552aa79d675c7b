/*
 * Two composable lambdas are built once as static fields and together draw a preview of the elite
 * profile screen. previewContent renders ROGEntryView with an empty destinations navigator and
 * passes it drawerContent. drawerContent takes the drawer state it is handed, checks that it is
 * not null, and draws EliteUserProfileView from fixed sample values. Both lambdas record source
 * information, skip their body when the changed flags allow it, and wrap the real call in trace
 * start and end events only while tracing is active.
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

// Cached composable lambdas used by the previews in EliteProfileView.kt.
public final class ComposableSingletons$EliteProfileViewKt {
    public static final ComposableSingletons$EliteProfileViewKt INSTANCE = new ComposableSingletons$EliteProfileViewKt();
    /**
     * ROGEntryView calls this lambda with its DrawerState. The same key is given to
     * traceEventStart below, so trace events match this group.
     */
    private static Function3<DrawerState, Composer, Integer, Unit> drawerContent = (Function3) ComposableLambdaKt.composableLambdaInstance(-547121249,
            false, (Function3<DrawerState, Composer, Integer, Unit>) (it, composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        // A null drawer state throws a NullPointerException naming the parameter before anything
        // is drawn.
        Intrinsics.checkNotNullParameter(it, "it");
        ComposerKt.sourceInformation(composer, "CN(it)31@1347L326:EliteProfileView.kt#kdzkvj");
        // When shouldExecute returns false, skipToGroupEnd keeps the output from the previous
        // composition, so the sample view is not rebuilt.
        if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-547121249, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$EliteProfileViewKt.lambda$-547121249.<anonymous> (EliteProfileView.kt:31)");
            }
            // Every argument is a literal, so the preview looks the same on each run. The drawer
            // state only passes the null check and is not otherwise read.
            EliteProfileViewKt.EliteUserProfileView(21, 600, "ArmourCrate", "ROG", "player@mail.example", "+1-555-0100",
                    "2024/04/01", null, null, "Elite", "SuperElite", composer, 920350134, 6, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });
    private static Function2<Composer, Integer, Unit> previewContent = (Function2) ComposableLambdaKt.composableLambdaInstance(1490635307,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C28@1232L451:EliteProfileView.kt#kdzkvj");
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1490635307, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$EliteProfileViewKt.lambda$1490635307.<anonymous> (EliteProfileView.kt:28)");
            }
            // The drawerContent field is read when this lambda runs, not when the class is set up.
            ROGEntryViewKt.ROGEntryView(null, EmptyDestinationsNavigator.INSTANCE, null, false,
                    ComposableSingletons$EliteProfileViewKt.drawerContent, composer, 25008, 9);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    /**
     * Both getters hand back the shared static instances, so every caller receives the same lambda
     * object.
     */
    public final Function3<DrawerState, Composer, Integer, Unit> getLambda$_547121249$librog_accore_release() {
        return drawerContent;
    }

    public final Function2<Composer, Integer, Unit> getLambda$1490635307$librog_accore_release() {
        return previewContent;
    }
}
