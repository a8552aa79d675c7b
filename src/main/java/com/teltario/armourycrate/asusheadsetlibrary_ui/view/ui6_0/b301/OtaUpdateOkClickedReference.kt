/*
 * Binds onOtaUpdateOkClicked of the given view model into a callback taking a nullable Boolean.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel

internal fun OtaUpdateOkClickedReference(dashboardViewModel: DashboardViewModel): (Boolean?) -> Unit =
    dashboardViewModel::onOtaUpdateOkClicked
