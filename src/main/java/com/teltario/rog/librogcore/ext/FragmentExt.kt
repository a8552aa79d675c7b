/*
 * Fragment helpers for permission checks, navigation, UI-thread posting, bitmap drawables and
 * toolbar control. The toolbar calls forward to the hosting activity, so the host must be a
 * ROGBaseActivity or the cast throws.
 */
package com.teltario.rog.librogcore.ext

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.teltario.librogbase.ROGBaseActivity

fun Fragment.isPermissionGranted(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED
}

fun Fragment.navigate(navId: Int) {
    findNavController().navigate(navId)
}

/**
 * A null fragment, or one not added to an activity, drops the action silently instead of throwing
 * from requireActivity.
 */
fun Fragment?.runOnUiThread(action: () -> Unit) {
    this ?: return
    if (!isAdded) return // Fragment not attached to an Activity

    requireActivity().runOnUiThread {
        action()
    }
}

/**
 * Builds the drawable from the fragment's resources, so it takes the display density. A null
 * bitmap is passed straight through.
 */
fun Fragment.getBitmapDrawable(bitmap: Bitmap?): BitmapDrawable {
    return BitmapDrawable(resources, bitmap)
}

fun Fragment.getBitmapDrawableFromId(drawableId: Int): BitmapDrawable {
    return BitmapDrawable(resources, BitmapFactory.decodeResource(resources, drawableId))
}

fun Fragment.setToolbarVisible(isVisible: Boolean) {
    (requireActivity() as ROGBaseActivity).setToolbarVisible(isVisible)
}

fun Fragment.setToolbarTitle(title: String) {
    (requireActivity() as ROGBaseActivity).setToolbarTitle(title)
}

fun Fragment.setToolbarTitle(title: String, subTitle: String) {
    (requireActivity() as ROGBaseActivity).setToolbarTitle(title, subTitle)
}
