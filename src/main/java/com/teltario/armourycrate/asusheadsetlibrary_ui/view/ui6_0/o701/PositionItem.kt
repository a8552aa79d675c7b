/*
 * Pairs a starting position with a move offset, each as two Ints.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

internal class PositionItem(val startPos : Pair<Int, Int>, val moveOffset : Pair<Int, Int>)
