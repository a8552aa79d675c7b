/*
 * Asks for the camera permission, then shows a live back-camera preview whose frames run through
 * the ML Kit barcode scanner held by a QRCodeReader. When the reader's callback fires with a
 * ConnectionInfo, the screen stores it in ConnectionService and navigates to the "Paring" route.
 * Until the permission is granted, a bordered tip is shown in place of the preview. CameraPreview
 * builds the PreviewView and a LifecycleCameraController once and binds the camera to the current
 * lifecycle owner, so capture follows that lifecycle.
 */
package com.teltario.rog.librogaccore.ui.remote

import android.Manifest
import android.view.ViewGroup
import androidx.camera.core.CameraSelector
import androidx.camera.mlkit.vision.MlKitAnalyzer
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.camera.QRCodeReader
import com.teltario.rog.librogaccore.connection.ConnectionInfo
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.libroguicore.ui.control.ROGBorder
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarNavType
import com.teltario.rog.libroguicore.ui.rememberPermissionState
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.mlkit.vision.barcode.common.Barcode
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ScanView(navController: NavHostController, drawerState: DrawerState, coroutineScope: CoroutineScope = rememberCoroutineScope()){
    val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)
    // The constant key means the request launches once, when ScanView enters composition, and not
    // again on recomposition. The permission state's status then changes, which recomposes the
    // branch below.
    LaunchedEffect(key1 = null) {
        cameraPermissionState.launchPermissionRequest()
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ){
        // The back action navigates to the "QRScanConfirm" route rather than popping the back
        // stack.
        ROGTopAppBar(
            title = stringResource(R.string.qrcode_scanner),
            menuRes = null,
            topBarNavType = ROGTopBarNavType.BACK,
            onClickBack = { navController.navigate("QRScanConfirm") }
        )

        if (cameraPermissionState.status == PermissionStatus.Granted){
            // The callback first writes the decoded info into the shared
            // ConnectionService.connectIonInfo field, then navigates to the "Paring" route.
            val qrCodeReader = QRCodeReader(object : QRCodeReader.QRCodeDecodeCallback{
                override fun onDecode(connectionInfo: ConnectionInfo) {
                    ConnectionService.connectIonInfo = connectionInfo
                    navController.navigate("Paring")
                }
            })
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 0.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {

                Spacer(modifier = Modifier
                    .height(30.dp)
                    .fillMaxWidth())
                // The 282dp border minus 1dp padding on each side leaves 280dp, which matches the
                // Surface. The Surface's own 1dp padding then leaves 278dp square for the camera
                // preview.
                ROGBorder(modifier = Modifier
                    .width(282.dp)
                    .height(282.dp)
                    .padding(1.dp)) {
                    Surface(modifier = Modifier.width(280.dp)
                        .height(280.dp)
                        .padding(1.dp)) {
                        CameraPreview(modifier = Modifier.fillMaxSize().padding(0.dp,1.dp), qrCodeReader = qrCodeReader)
                    }

                }
                Spacer(modifier = Modifier.height(45.dp))


                // The text width follows the screen width. For example, a 400dp-wide screen gives
                // 400 × 0.7 = 280dp, before the 10dp horizontal padding.
                val textWidth = LocalConfiguration.current.screenWidthDp * 0.7f
                Text(
                    text = stringResource(R.string.info_qrcode_scan_description),
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 0.dp)
                        .width(width = textWidth.dp),
                    color = ROGColorScheme.textPrimary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
            }



        }else{
            // This branch shows while the permission is denied or not yet answered. Because status
            // is read on each recomposition, granting the permission swaps this tip for the
            // preview without leaving the screen.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(35.dp, 0.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ){
                ROGBorder(modifier = Modifier.height(247.dp)
                ){
                    ROGTips(modifier = Modifier.padding(16.dp,16.dp),
                        content = stringResource(id = R.string.need_camera_permission)
                    )
                }
            }
        }
    }
}


/**
 * FILL_CENTER scales the camera image to fill the view and crops whatever overflows. The
 * qrCodeReader supplies both the barcode scanner and the onDecode handler that results are sent
 * to.
 */
@Composable
fun CameraPreview(
    modifier: Modifier = Modifier,
    scaleType: PreviewView.ScaleType = PreviewView.ScaleType.FILL_CENTER,
    cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA,
    qrCodeReader: QRCodeReader
) {
    val coroutineScope = rememberCoroutineScope()
    // The camera is bound to this owner, so it starts and stops with the owner's lifecycle instead
    // of being released by hand.
    val lifecycleOwner = LocalLifecycleOwner.current

    // The factory runs only when the view is created, so the analyzer keeps the qrCodeReader
    // passed at that time. VIEW_REFERENCED coordinates map barcode positions onto the PreviewView,
    // which needs the controller attached to it as done below.
    AndroidView(
        factory = { context ->
            val previewView = PreviewView(context).apply {
                this.scaleType = scaleType
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            val cameraController = LifecycleCameraController(context)
            cameraController.setImageAnalysisAnalyzer(ContextCompat.getMainExecutor(context),
                MlKitAnalyzer(listOf(qrCodeReader.barcodeScanner), CameraController.COORDINATE_SYSTEM_VIEW_REFERENCED, ContextCompat.getMainExecutor(context)) { result: MlKitAnalyzer.Result? ->
                    val barcodeResults: List<Barcode>? = result?.getValue(qrCodeReader.barcodeScanner)
                    // The list is null when there is no result or the scanner gave no value for
                    // this frame. Any non-null list, even an empty one, is handed to onDecode, and
                    // both analysis and the callback run on the main executor.
                    if (barcodeResults != null) {
                        qrCodeReader.onDecode(barcodeResults)
                    }
                    if ((barcodeResults == null) ||(barcodeResults.size == 0) || (barcodeResults.first() == null)){
                        return@MlKitAnalyzer
                    }
                })
            cameraController.bindToLifecycle(lifecycleOwner)
            previewView.controller = cameraController
            previewView
        },
        modifier = modifier
    )
}

@Preview(showBackground = false)
@Composable
private fun ScanViewScreenPreview(){
    // Only the theme wrapper is rendered, with no content, so this preview draws nothing from
    // ScanView.
    ArmouryCrateAndroidTheme {
    }
}
