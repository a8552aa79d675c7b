/*
 * Small private functions that call the hotkey guide composables again with the arguments they
 * were first given, plus the current Composer. Each one ORs 1 into the first changed word before
 * updateChangedFlags. All of them end with the same shape (changed words, composer, one trailing
 * Int), so any of them can serve as the body run when its composable's scope is restarted.
 * setGestureType is the only one that writes state rather than calling a composable.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import kotlinx.coroutines.CoroutineScope

// Helpers that re-invoke the composables of this file with updated changed flags
// when their restart scope is recomposed.

private fun setGestureType(state: MutableState<GestureType>, type: GestureType) {
    // Assigning value notifies Compose, so every composable that read this state is recomposed
    // with the new gesture type.
    state.value = type
}

/**
 * A worked case: changed = 0b0110 becomes 0b0111 after the OR, and then updateChangedFlags adjusts
 * the other bits.
 */
private fun rebuildButtons(
    state: PagerState,
    scope: CoroutineScope,
    controller: NavHostController,
    changed: Int,
    composer: Composer,
    unusedChanged: Int,
): Unit {
    // Setting the lowest bit of the first changed word forces the composable to run instead of
    // skipping, and updateChangedFlags adjusts the remaining bits for a restarted call.
    BuildButtons(
        state,
        scope,
        controller,
        composer,
        updateChangedFlags(changed or 1)
    )
}

/**
 * The trailing unusedChanged parameter is accepted only to match the restart lambda's shape and is
 * never read.
 */
private fun rebuildGestureInfoControlMultiple(
    list: List<GestureItem>,
    state: PagerState,
    page: Int,
    changed: Int,
    composer: Composer,
    unusedChanged: Int,
): Unit {
    // Arguments are passed by position, so the list, pager state and page must stay in the
    // callee's order, with the composer and flag word last.
    BuildGestureInfoControlMultiple(
        list,
        state,
        page,
        composer,
        updateChangedFlags(changed or 1)
    )
}

private fun rebuildGestureInfoControlSingle(
    type: GestureType,
    list: List<Pair<Side, GestureAction>>,
    state: PagerState,
    page: Int,
    changed: Int,
    composer: Composer,
    unusedChanged: Int,
): Unit {
    // The same pattern, with the gesture type first. A parameter added to
    // BuildGestureInfoControlSingle must be added here in the same position.
    BuildGestureInfoControlSingle(
        type,
        list,
        state,
        page,
        composer,
        updateChangedFlags(changed or 1)
    )
}

/**
 * Only the first changed word gets the force bit. changed1 belongs to the second word and is
 * passed through unchanged.
 */
private fun rebuildHeadsetAnimation(
    type: GestureType,
    side: Side,
    compact: Boolean,
    changed: Int,
    changed1: Int,
    composer: Composer,
    unusedChanged: Int,
): Unit {
    BuildHeadsetAnimation(
        type,
        side,
        compact,
        composer,
        updateChangedFlags(changed or 1),
        changed1
    )
}

/**
 * As in rebuildHeadsetAnimation, changed1 is forwarded as-is, since the force bit lives only in
 * the first word.
 */
private fun rebuildHeadsetFocusBoth(
    modifier: Modifier,
    top: Double,
    changed: Int,
    changed1: Int,
    composer: Composer,
    unusedChanged: Int,
): Unit {
    BuildHeadsetFocusBoth(
        modifier,
        top,
        composer,
        updateChangedFlags(changed or 1),
        changed1
    )
}

private fun rebuildPage(
    state: PagerState,
    changed: Int,
    composer: Composer,
    unusedChanged: Int,
): Unit {
    // A composable with a single state argument needs only one changed word, so there is no second
    // word to forward.
    BuildPage(state, composer, updateChangedFlags(changed or 1))
}

private fun rebuildPager(
    state: PagerState,
    changed: Int,
    composer: Composer,
    unusedChanged: Int,
): Unit {
    // Same single-word case as rebuildPage, with BuildPager as the target.
    BuildPager(state, composer, updateChangedFlags(changed or 1))
}

/**
 * Restarting the whole screen re-runs HotkeyGuideScreen with the same context, controller and
 * model captured at the first composition.
 */
private fun rebuildHotkeyGuideScreen(
    context: Context,
    controller: NavHostController,
    model: DashboardViewModel,
    changed: Int,
    composer: Composer,
    unusedChanged: Int,
): Unit {
    HotkeyGuideScreen(
        context,
        controller,
        model,
        composer,
        updateChangedFlags(changed or 1)
    )
}

/**
 * Only the first changed word gets the force bit, and changed1 is forwarded unchanged.
 */
private fun rebuildMakeIcon(
    list: List<Gesture>,
    modifier: Modifier,
    changed: Int,
    changed1: Int,
    composer: Composer,
    unusedChanged: Int,
): Unit {
    MakeIcon(list, modifier, composer, updateChangedFlags(changed or 1), changed1)
}
