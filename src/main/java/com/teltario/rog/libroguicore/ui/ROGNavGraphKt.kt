/*
 * Wraps the navigation-compose NavHost with this library's default transitions and passes every
 * argument through unchanged. Unless a caller overrides them, screens fade in and out over a short
 * linear tween. Back-stack pops reuse whichever enter and exit transitions are in effect.
 */
@file:JvmName("ROGNavGraphKt")

package com.teltario.rog.libroguicore.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

/**
 * Length in milliseconds of the default fades, so screen swaps look almost instant.
 */
private const val duration = 10

@Composable
fun ROGNavHost(
    navController: NavHostController,
    startDestination: String,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    route: String? = null,
    enterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        fadeIn(tween(duration, easing = LinearEasing))
    },
    exitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        fadeOut(tween(duration, easing = LinearEasing))
    },
    popEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = enterTransition,
    popExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = exitTransition,
    builder: NavGraphBuilder.() -> Unit
) {
    // The builder is passed by name so that it reaches NavHost's graph-builder parameter rather
    // than a positional slot.
    NavHost(navController, startDestination, modifier, alignment, route, enterTransition, exitTransition, popEnterTransition, popExitTransition, builder = builder)
}
