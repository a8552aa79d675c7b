/*
 * Builds, once when the class loads, the composable lambdas that lay out a column of ConfigRow
 * entries. The static block creates INSTANCE and wraps each private content method with
 * composableLambdaInstance, so every field holds one lambda that is reused rather than rebuilt on
 * each composition. Six lambdas each draw a single ROGToggleButton and serve as trailing content
 * of a system config row; columnContent places those six rows and then three app config rows
 * without toggles. Every content method follows one pattern: skip when the composer allows it,
 * otherwise draw, with trace events around the work only while tracing runs.
 */
package com.teltario.rog.librogaccore.ui.control;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import com.teltario.rog.librogaccore.connection.data.ac.AppConfig;
import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig;
import com.teltario.rog.libroguicore.ui.control.ROGToggleButtonKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

// Singleton composable lambdas used by the ConfigRow preview.
public final class ComposableSingletons$ConfigRowKt {
  /**
   * Single shared holder; the getters are instance methods, so callers reach the lambdas through
   * this object.
   */
  public static final ComposableSingletons$ConfigRowKt INSTANCE;
  
  /**
   * Each lambda field is assigned once in the static block and only read after that.
   */
  private static final Function2<Composer, Integer, Unit> winKeyToggle;
  
  private static final Function2<Composer, Integer, Unit> columnContent;
  
  private static final Function2<Composer, Integer, Unit> amplifierToggle;
  
  private static final Function2<Composer, Integer, Unit> odControlToggle;
  
  private static final Function2<Composer, Integer, Unit> touchPadToggle;
  
  private static final Function2<Composer, Integer, Unit> acKeyToggle;
  
  private static final Function2<Composer, Integer, Unit> rogKeyToggle;
  
  static {
    INSTANCE = new ComposableSingletons$ConfigRowKt();
    // Each lambda's numeric key is the same value its content method passes to traceEventStart, so
    // change both together; the boolean argument is false for all seven.
    rogKeyToggle = (Function2) ComposableLambdaKt.composableLambdaInstance(395725480, false, (Function2<Composer, Integer, Unit>) ComposableSingletons$ConfigRowKt::rogKeyToggleContent);
    winKeyToggle = (Function2) ComposableLambdaKt.composableLambdaInstance(-1044600865, false, (Function2<Composer, Integer, Unit>) ComposableSingletons$ConfigRowKt::winKeyToggleContent);
    acKeyToggle = (Function2) ComposableLambdaKt.composableLambdaInstance(240461664, false, (Function2<Composer, Integer, Unit>) ComposableSingletons$ConfigRowKt::acKeyToggleContent);
    touchPadToggle = (Function2) ComposableLambdaKt.composableLambdaInstance(1525524193, false, (Function2<Composer, Integer, Unit>) ComposableSingletons$ConfigRowKt::touchPadToggleContent);
    amplifierToggle = (Function2) ComposableLambdaKt.composableLambdaInstance(-1484380574, false, (Function2<Composer, Integer, Unit>) ComposableSingletons$ConfigRowKt::amplifierToggleContent);
    odControlToggle = (Function2) ComposableLambdaKt.composableLambdaInstance(-199318045, false, (Function2<Composer, Integer, Unit>) ComposableSingletons$ConfigRowKt::odControlToggleContent);
    // columnBody reads the toggle fields only when invoked, and by then the static block has
    // assigned all seven, so their order here does not affect it.
    columnContent = (Function2) ComposableLambdaKt.composableLambdaInstance(-121746329, false, (Function2<Composer, Integer, Unit>) ComposableSingletons$ConfigRowKt::columnBody);
  }
  
  /**
   * Draws one ROGToggleButton with true as its second argument and the other three parameters
   * null; the two trailing ints are Compose's changed and default masks and must stay consistent
   * with which arguments are given.
   */
  private static Unit rogKeyToggleContent(Composer composer, int changed) {
    // Records source position data for tooling; it does not change what is drawn.
    ComposerKt.sourceInformation(composer, "C43@1922L30:ConfigRow.kt#oo7aju");
    // The body runs unless the low two bits of changed equal 2 and the composer permits skipping,
    // so a recomposition with changed of 2 can leave the previous button in place.
    if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
      // Trace events start only while a trace is in progress, and the matching end call below uses
      // the same check.
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(395725480, changed, -1,
            "com.teltario.rog.librogaccore.ui.control.ComposableSingletons$ConfigRowKt.lambda$395725480.<anonymous> (ConfigRow.kt:43)");
      }
      ROGToggleButtonKt.ROGToggleButton(null, true, null, null, composer, 48, 13);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      // Skipping jumps past this group so the previously composed button is kept as it was.
      composer.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }
  
  /**
   * Same steps as rogKeyToggleContent under its own key; the button drawn is identical and only
   * the row holding it differs.
   */
  private static Unit winKeyToggleContent(Composer composer, int changed) {
    ComposerKt.sourceInformation(composer, "C44@2015L30:ConfigRow.kt#oo7aju");
    if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1044600865, changed, -1,
            "com.teltario.rog.librogaccore.ui.control.ComposableSingletons$ConfigRowKt.lambda$-1044600865.<anonymous> (ConfigRow.kt:44)");
      }
      ROGToggleButtonKt.ROGToggleButton(null, true, null, null, composer, 48, 13);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      composer.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }
  
  /**
   * Same as rogKeyToggleContent, keyed for the ACKey row.
   */
  private static Unit acKeyToggleContent(Composer composer, int changed) {
    ComposerKt.sourceInformation(composer, "C45@2107L30:ConfigRow.kt#oo7aju");
    if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(240461664, changed, -1,
            "com.teltario.rog.librogaccore.ui.control.ComposableSingletons$ConfigRowKt.lambda$240461664.<anonymous> (ConfigRow.kt:45)");
      }
      ROGToggleButtonKt.ROGToggleButton(null, true, null, null, composer, 48, 13);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      composer.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }
  
  /**
   * Same as rogKeyToggleContent, keyed for the TouchPad row.
   */
  private static Unit touchPadToggleContent(Composer composer, int changed) {
    ComposerKt.sourceInformation(composer, "C46@2202L30:ConfigRow.kt#oo7aju");
    if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(1525524193, changed, -1,
            "com.teltario.rog.librogaccore.ui.control.ComposableSingletons$ConfigRowKt.lambda$1525524193.<anonymous> (ConfigRow.kt:46)");
      }
      ROGToggleButtonKt.ROGToggleButton(null, true, null, null, composer, 48, 13);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      composer.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }
  
  /**
   * Same as rogKeyToggleContent, keyed for the Amplifier row.
   */
  private static Unit amplifierToggleContent(Composer composer, int changed) {
    ComposerKt.sourceInformation(composer, "C47@2298L30:ConfigRow.kt#oo7aju");
    if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1484380574, changed, -1,
            "com.teltario.rog.librogaccore.ui.control.ComposableSingletons$ConfigRowKt.lambda$-1484380574.<anonymous> (ConfigRow.kt:47)");
      }
      ROGToggleButtonKt.ROGToggleButton(null, true, null, null, composer, 48, 13);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      composer.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }
  
  /**
   * Same as rogKeyToggleContent, keyed for the OdControl row.
   */
  private static Unit odControlToggleContent(Composer composer, int changed) {
    ComposerKt.sourceInformation(composer, "C48@2394L30:ConfigRow.kt#oo7aju");
    if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-199318045, changed, -1,
            "com.teltario.rog.librogaccore.ui.control.ComposableSingletons$ConfigRowKt.lambda$-199318045.<anonymous> (ConfigRow.kt:48)");
      }
      ROGToggleButtonKt.ROGToggleButton(null, true, null, null, composer, 48, 13);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      composer.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }
  
  // Inlined Column holding one ConfigRow per system and app config type.
  private static Unit columnBody(Composer composer, int changed) {
    // Opens five source markers in turn (Column, Layout, ReusableComposeNode, Column content,
    // ConfigRow list) and closes them in reverse further down; an extra or missing end call would
    // leave the markers mismatched.
    ComposerKt.sourceInformation(composer, "C42@1854L1091:ConfigRow.kt#oo7aju");
    if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-121746329, changed, -1,
            "com.teltario.rog.librogaccore.ui.control.ComposableSingletons$ConfigRowKt.lambda$-121746329.<anonymous> (ConfigRow.kt:42)");
      }
      ComposerKt.sourceInformationMarkerStart(composer, 1341605231,
          "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo");
      // The bare Modifier adds no size, padding or other change to the column.
      Modifier modifier = Modifier.Companion;
      // Top arrangement and start alignment stack the rows from the top, each against the start
      // edge.
      MeasurePolicy policy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(),
          Alignment.Companion.getStart(), composer, 0);
      ComposerKt.sourceInformationMarkerStart(composer, -1159599143,
          "CC(Layout)P(!1,2)80@3267L27,83@3433L360:Layout.kt#80mrfh");
      // The composite key hash comes back as a long and is folded to an int by Long.hashCode
      // before it is stored on the node.
      int hashCode = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
      CompositionLocalMap currentCompositionLocalMap = composer.getCurrentCompositionLocalMap();
      Modifier materializedModifier = ComposedModifierKt.materializeModifier(composer, modifier);
      Function0<ComposeUiNode> constructor = ComposeUiNode.Companion.getConstructor();
      ComposerKt.sourceInformationMarkerStart(composer, -553112988,
          "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp");
      // The node operations below need an applier; invalidApplier is called when this check fails.
      if (!(composer.getApplier() instanceof Applier)) {
        ComposablesKt.invalidApplier();
      }
      // startReusableNode pairs with endNode after the rows, and the rows become children of this
      // node because they are composed between the two.
      composer.startReusableNode();
      // On first composition inserting is true and a fresh ComposeUiNode is built from the
      // constructor; on later passes the existing node is reused.
      if (composer.getInserting()) {
        composer.createNode(constructor);
      } else {
        composer.useNode();
      }
      // Updater.set applies its setter when inserting or when the value differs from the stored
      // one, so an unchanged policy or locals map is not reapplied.
      Composer updater = Updater.constructor_impl(composer);
      Updater.set_impl_2(updater, policy, ComposeUiNode.Companion.getSetMeasurePolicy());
      Updater.set_impl_2(updater, currentCompositionLocalMap,
          ComposeUiNode.Companion.getSetResolvedCompositionLocals());
      Function2 setCompositeKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
      // The key hash is written only when inserting or when it differs from the remembered
      // integer; a recomposition with the same hash skips setCompositeKeyHash.
      if (updater.getInserting() || !Intrinsics.areEqual(updater.rememberedValue(), Integer.valueOf(hashCode))) {
        updater.updateRememberedValue(hashCode);
        updater.apply(hashCode, setCompositeKeyHash);
      }
      Updater.set_impl_2(updater, materializedModifier, ComposeUiNode.Companion.getSetModifier());
      ComposerKt.sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo");
      ColumnScope scope = ColumnScopeInstance.INSTANCE;
      ComposerKt.sourceInformationMarkerStart(composer, 1100545058,
          "C43@1875L80,44@1968L80,45@2061L79,46@2153L82,47@2248L83,48@2344L83,57@2746L55,58@2814L58,59@2885L50:ConfigRow.kt#oo7aju");
      // The six system config rows pass null as second argument and one stored toggle lambda as
      // trailing content, in the order RogKey, WinKey, ACKey, TouchPad, Amplifier, OdControl.
      ConfigRowKt.ConfigRow(SystemConfig.Type.RogKey, null, rogKeyToggle, composer, 390, 2);
      ConfigRowKt.ConfigRow(SystemConfig.Type.WinKey, null, winKeyToggle, composer, 390, 2);
      ConfigRowKt.ConfigRow(SystemConfig.Type.ACKey, null, acKeyToggle, composer, 390, 2);
      ConfigRowKt.ConfigRow(SystemConfig.Type.TouchPad, null, touchPadToggle, composer, 390, 2);
      ConfigRowKt.ConfigRow(SystemConfig.Type.Amplifier, null, amplifierToggle, composer, 390, 2);
      ConfigRowKt.ConfigRow(SystemConfig.Type.OdControl, null, odControlToggle, composer, 390, 2);
      // App config rows use a longer argument list with two extra nulls and no toggle; GameVisual
      // and GameVisualNew pass the string Default as second argument.
      ConfigRowKt.ConfigRow(AppConfig.Type.GameVisual, "Default", null, null, composer, 54, 12);
      ConfigRowKt.ConfigRow(AppConfig.Type.GameVisualNew, "Default", null, null, composer, 54, 12);
      // SonicRadar passes null in place of that string.
      ConfigRowKt.ConfigRow(AppConfig.Type.SonicRadar, null, null, null, composer, 54, 12);
      // These two ends close the ConfigRow-list and Column-content markers; endNode then finishes
      // the node from startReusableNode, and the last three ends close ReusableComposeNode, Layout
      // and Column in that order.
      ComposerKt.sourceInformationMarkerEnd(composer);
      ComposerKt.sourceInformationMarkerEnd(composer);
      composer.endNode();
      ComposerKt.sourceInformationMarkerEnd(composer);
      ComposerKt.sourceInformationMarkerEnd(composer);
      ComposerKt.sourceInformationMarkerEnd(composer);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      composer.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }
  
  /**
   * Each getter returns its stored field; a negative key appears in the name with an underscore
   * for the minus sign, so winKeyToggle's key -1044600865 shows as _1044600865.
   */
  public final Function2<Composer, Integer, Unit> getLambda$_1044600865$librog_accore_release() {
    return winKeyToggle;
  }
  
  /**
   * Returns the column lambda, which composes all nine rows.
   */
  public final Function2<Composer, Integer, Unit> getLambda$_121746329$librog_accore_release() {
    return columnContent;
  }
  
  public final Function2<Composer, Integer, Unit> getLambda$_1484380574$librog_accore_release() {
    return amplifierToggle;
  }
  
  public final Function2<Composer, Integer, Unit> getLambda$_199318045$librog_accore_release() {
    return odControlToggle;
  }
  
  /**
   * Positive keys appear in the name unchanged, as 1525524193 does for touchPadToggle.
   */
  public final Function2<Composer, Integer, Unit> getLambda$1525524193$librog_accore_release() {
    return touchPadToggle;
  }
  
  public final Function2<Composer, Integer, Unit> getLambda$240461664$librog_accore_release() {
    return acKeyToggle;
  }
  
  public final Function2<Composer, Integer, Unit> getLambda$395725480$librog_accore_release() {
    return rogKeyToggle;
  }
}
