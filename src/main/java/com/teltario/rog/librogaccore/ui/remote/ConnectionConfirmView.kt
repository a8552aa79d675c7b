/*
 * Shows a Bluetooth connection confirmation screen: it requests Bluetooth permissions on entry,
 * reports their status to ConnectionService, and shows an illustration, an acknowledgement
 * checkbox, an instruction text and a connect button. The button stays disabled until the checkbox
 * is ticked, and then navigates to the "QRScan" route. The top bar back arrow and the system back
 * gesture both navigate to "Root". The permission loop runs in the composable body, so it reports
 * the status again on every recomposition.
 */
package com.teltario.rog.librogaccore.ui.remote

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.annotation.SuppressLint
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.ui.rememberBluetoothPermissionsState
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.control.ROGCheckBox
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarNavType
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Preview(showBackground = true)
@Composable
private fun ConnectionConfirmPreview() {
    // Renders only the theme with no content, so the preview shows just the background.
    ArmouryCrateAndroidTheme {
    }
}

@SuppressLint("MissingPermission")
@OptIn(
    ExperimentalPermissionsApi::class
)
/**
 * The coroutineScope defaults to one tied to this composition and is used only by the back
 * handler.
 */
@Composable
fun ConnectionConfirmView(
    navController: NavHostController,
    drawerState: DrawerState,
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {
    val permissionsState = rememberBluetoothPermissionsState()
    // With a constant key the effect runs once each time the screen enters composition, not on
    // recomposition, so the permission dialog is requested once per visit.
    LaunchedEffect(key1 = null, block = {
        permissionsState.launchMultiplePermissionRequest()
    })
    // Both branches write the same bluetooth flag, so whichever of the two permissions comes later
    // in the list sets the final value; for example, CONNECT granted followed by SCAN denied
    // leaves the flag false.
    permissionsState.permissions.forEach { permissionState ->
        when ((permissionState.permission)) {
            BLUETOOTH_CONNECT -> {
                // BLUETOOTH_CONNECT and BLUETOOTH_SCAN exist only from Android 12 (API 31), so on
                // older versions nothing is reported to ConnectionService here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ConnectionService.setPermissionGranted(
                        bluetooth = permissionState.status.isGranted
                    )
                    RLog.d("Permission BLUETOOTH_CONNECT ${permissionState.status}")
                }
            }

            BLUETOOTH_SCAN -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    RLog.d("Permission BLUETOOTH_SCAN ${permissionState.status}")
                    ConnectionService.setPermissionGranted(
                        bluetooth = permissionState.status.isGranted
                    )
                }
            }
        }
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Navigates forward to the "Root" route instead of popping the back stack, matching
            // the system back handler below.
            ROGTopAppBar(null, null, navType = ROGTopBarNavType.BACK, navCallback = {
                navController.navigate("Root")
            })
            Image(
                painter = painterResource(
                    if (ROGColorScheme.isDark()) {
                        R.drawable.ac_mobile_scan_d
                    } else {
                        R.drawable.ac_mobile_scan_l
                    }
                ),
                contentDescription = "", modifier = Modifier.size(360.dp)
            )
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 0.dp)
                    .padding(bottom = 56.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The checkbox state is remembered only while this screen stays in composition, so
                // it starts unticked on each visit and gates the connect button below.
                val checked = remember { mutableStateOf(false) }
                Spacer(modifier = Modifier.height(30.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ROGCheckBox(
                        size = 20.dp,
                        checkedState = checked
                    )
                    Spacer(modifier = Modifier.width(15.dp))
                    Text(
                        text = stringResource(id = R.string.info_before_connection),
                        color = ROGColorScheme.textPrimary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }

                Spacer(modifier = Modifier.height(36.dp))
                Text(
                    text = stringResource(id = R.string.info_qrcode_scan),
                    modifier = Modifier.padding(horizontal = 50.dp),
                    color = ROGColorScheme.textSubTitlePrimary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
                // The weighted spacer takes up the remaining height, which pushes the button to
                // the bottom of the column, just above its 56dp bottom padding.
                Spacer(modifier = Modifier.weight(1f))
                // The button is enabled only while checked.value is true, so the user must tick
                // the acknowledgement before moving on to QR scanning.
                ROGButton(
                    modifier = Modifier.fillMaxWidth(),
                    title = stringResource(id = R.string.connect_device),
                    enabled = checked.value,
                    buttonCallback = {
                        navController.navigate("QRScan")
                    })
            }
        }
        // Intercepts the system back action so it goes to "Root" rather than popping the previous
        // destination, launched in the supplied coroutine scope.
        BackHandler {
            coroutineScope.launch {
                navController.navigate("Root")
            }
        }
    }
}
