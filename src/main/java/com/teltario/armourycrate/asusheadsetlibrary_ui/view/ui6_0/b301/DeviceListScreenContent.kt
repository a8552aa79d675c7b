/*
 * Draws the device list screen as a composable function object that its caller invokes with
 * content padding. Each call emits a padded, top-aligned column with a spacer and the BuildDevices
 * list, then ShowDialog, both fed the same view model and screenHalfHeight.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.BuildDevices
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.ShowDialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DeviceListViewModel

internal class DeviceListScreenContent(
    val context: Context,
    val deviceListViewModel: DeviceListViewModel,
    val screenHalfHeight: Int
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // The first modifier is outermost: the converted 16 sits outside innerPadding, so the two
        // horizontal insets add up.
        Column(
            modifier = Modifier
                .padding(horizontal = Converter.pxToDp(16.0))
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(Converter.pxToDp(10.0)))
            BuildDevices(model = deviceListViewModel, scrollViewHeight = screenHalfHeight)
        }
        // ShowDialog is emitted after the Column, not inside it, so the column's padding and
        // arrangement do not place the dialog.
        ShowDialog(context = context, model = deviceListViewModel, scrollViewHeight = screenHalfHeight)
    }
}
