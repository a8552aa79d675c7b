/*
 * Adapts the view model's OTA confirmation handler into a function object that forwards its
 * nullable Boolean argument unchanged.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel

internal class OtaUpdateOkClickedFunction(private val receiver: DashboardViewModel) : Function1<Boolean?, Unit> {
    override fun invoke(value: Boolean?) {
        receiver.onOtaUpdateOkClicked(value)
    }
}
