package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.navigation.NavHostController

internal class BuildFeatureListItemPressAction(private val navHostController: NavHostController,
                                       private val route: String,
                                       private val isClick: MutableState<Boolean>){

    // Toggles the pressed state on press and again on release; navigates only if the press was released (not cancelled).
    suspend operator fun invoke(scope: PressGestureScope, offset: Offset) {
        // This flip and the one after release must stay paired, so the state returns to its prior
        // value even when the press is cancelled.
        isClick.value = !isClick.value
        if (scope.tryAwaitRelease()) {
            navHostController.navigate(route = route){
                // Keeps a repeated tap on the same route from stacking duplicate destinations.
                launchSingleTop = true
            }
        }
        isClick.value = !isClick.value
    }
}
