/*
 * Kotlin extensions on Fragment for permission checks, navigation, main-thread dispatch and
 * wrapping bitmaps in drawables built with the fragment's resources.
 */
package com.teltario.rog.roggamingcenter3library.util

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable

import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * requireContext() throws IllegalStateException when the fragment is not attached, so call this
 * only while it is attached.
 */
fun Fragment.isPermissionGranted(permission: String): Boolean{
    return ContextCompat.checkSelfPermission(
        requireContext(),
        permission
    ) == PackageManager.PERMISSION_GRANTED
}

fun Fragment.navigate(@IdRes navId: Int) {
    findNavController().navigate(navId)
}

/**
 * Drops the action silently when the fragment is null or not added, because requireActivity()
 * would otherwise throw.
 */
fun Fragment?.runOnUiThread(action: () -> Unit) {
    if (this == null) return

    if (!isAdded) return // Fragment not attached to an Activity

    requireActivity().runOnUiThread(action)
}

fun Fragment.getBitmapDrawable(bitmap: Bitmap): BitmapDrawable = BitmapDrawable(resources, bitmap)

fun Fragment.getBitmapDrawableFromId(drawableId: Int): BitmapDrawable =
    BitmapDrawable(resources, BitmapFactory.decodeResource(resources, drawableId))
