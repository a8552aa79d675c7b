/*
 * Four composable lambdas are kept in static fields and form pieces of the profile top app bar and
 * its preview. topAppBarSurface wraps a default Surface around topAppBarInner. topAppBarInner
 * draws UCTopAppBar with a remembered no-op callback, so the bar can be shown without any real
 * action. moreIcon and logoutText are standalone pieces: a vertical more icon tinted with the
 * control primary colour, and the localized logout label in the text primary colour. Each lambda
 * records source information, skips its body when its changed flags allow, and emits trace events
 * only while tracing runs. The getters expose the cached instances.
 */
package com.teltario.rog.librogaccore.ui.profile.control;

import androidx.compose.material3.IconKt;
import androidx.compose.material3.SurfaceKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;

import com.teltario.rog.libroguicore.R;
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Cached composable lambdas used by UCTopAppBar.kt and its preview.
public final class ComposableSingletons$UCTopAppBarKt {
    public static final ComposableSingletons$UCTopAppBarKt INSTANCE = new ComposableSingletons$UCTopAppBarKt();
    private static Function2<Composer, Integer, Unit> topAppBarInner = (Function2) ComposableLambdaKt.composableLambdaInstance(845818744,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C28@1221L2,28@1209L14:UCTopAppBar.kt#kdzkvj");
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(845818744, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$UCTopAppBarKt.lambda$845818744.<anonymous> (UCTopAppBar.kt:28)");
            }
            // The start and end markers around the remember block label it for tooling. They must
            // stay paired, or the source information nesting breaks.
            ComposerKt.sourceInformationMarkerStart(composer, 1082994874, "CC(remember):UCTopAppBar.kt#9igjgp");
            // Remember a no-op callback so it keeps the same instance across recompositions.
            Object remembered = composer.rememberedValue();
            // The empty sentinel means nothing is stored in this slot yet. The callback is
            // therefore created and saved only on the first composition, and later compositions
            // read back the same object.
            if (remembered == Composer.Companion_2.getEmpty()) {
                remembered = (Function0<Unit>) () -> Unit.INSTANCE;
                composer.updateRememberedValue(remembered);
            }
            Function0 function = (Function0) remembered;
            ComposerKt.sourceInformationMarkerEnd(composer);
            // The first argument is null, and the remembered callback is passed as the action, so
            // tapping does nothing.
            UCTopAppBarKt.UCTopAppBar(null, function, composer, 48, 1);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });
    private static Function2<Composer, Integer, Unit> topAppBarSurface = (Function2) ComposableLambdaKt.composableLambdaInstance(-1564912141,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C27@1187L46:UCTopAppBar.kt#kdzkvj");
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1564912141, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$UCTopAppBarKt.lambda$-1564912141.<anonymous> (UCTopAppBar.kt:27)");
            }
            // Every Surface parameter is left at its default, and topAppBarInner supplies the
            // content. That field is read when this lambda runs, so it is already set by then.
            SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0F, 0.0F, null,
                    ComposableSingletons$UCTopAppBarKt.topAppBarInner, composer, 12582912, 127);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });
    private static Function2<Composer, Integer, Unit> moreIcon = (Function2) ComposableLambdaKt.composableLambdaInstance(675388727,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C50@1746L58,49@1706L233:UCTopAppBar.kt#kdzkvj");
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(675388727, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$UCTopAppBarKt.lambda$675388727.<anonymous> (UCTopAppBar.kt:49)");
            }
            // The drawable comes from the R class imported at the top, which belongs to the UI
            // core library. A null content description means accessibility services get no label
            // for the icon.
            IconKt.Icon_ww6aTOc_3(PainterResources_androidKt.painterResource(R.drawable.ac_mobile_more_vertical_n,
                    composer, 0), null, null, ROGColorScheme.INSTANCE.getControlPrimary_0d7_KjU(), composer, 48, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });
    private static Function2<Composer, Integer, Unit> logoutText = (Function2) ComposableLambdaKt.composableLambdaInstance(-93114408,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C59@2095L57,58@2061L181:UCTopAppBar.kt#kdzkvj");
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-93114408, changed, -1,
                        "com.teltario.rog.librogaccore.ui.profile.control.ComposableSingletons$UCTopAppBarKt.lambda$-93114408.<anonymous> (UCTopAppBar.kt:58)");
            }
            // The string resource is fully qualified because the imported R refers to the UI core
            // library, while the logout text lives in this module's own R. Only the text and
            // colour are set; all other Text parameters keep their defaults.
            TextKt.Text_Nvy7gAk(StringResources_androidKt.stringResource(com.teltario.rog.librogaccore.R.string.logout,
                    composer, 0), null, ROGColorScheme.INSTANCE.getTextPrimary_0d7_KjU(), null, 0L, null, null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262138);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    /**
     * The getters appear in a different order from the fields, but each one returns the field it
     * names by key.
     */
    public final Function2<Composer, Integer, Unit> getLambda$_1564912141$librog_accore_release() {
        return topAppBarSurface;
    }

    public final Function2<Composer, Integer, Unit> getLambda$_93114408$librog_accore_release() {
        return logoutText;
    }

    public final Function2<Composer, Integer, Unit> getLambda$675388727$librog_accore_release() {
        return moreIcon;
    }

    public final Function2<Composer, Integer, Unit> getLambda$845818744$librog_accore_release() {
        return topAppBarInner;
    }
}
