/*
 * Follows a Gaia firmware upgrade for the update screen. A subscriber registered by prepare
 * receives progress, error and chunk-size events, wraps them as Result values and passes them to
 * onUpgradeDataChanged, which stores the latest value and updates the shared flags. Progress and
 * state events update the loading modal text, confirmation events are answered with confirm or
 * abort requests, and end events show a final message before notifying the activity. All state
 * lives in singleton fields, so prepare must run before an upgrade and release after it, which
 * unsubscribes and drops the context and activity references.
 */
package com.teltario.armourycrate.headsetlib.helper.gaia

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.device.r75.activity.UpdateActivity
import com.teltario.armourycrate.headsetlib.ui.device.r75.activity.UpgradeDialog
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.Logger.log
import com.teltario.armourycrate.headsetlib.utils.gaia.GtbSizeType
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.UpgradeSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.qtil.AbortUpgradeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ConfirmUpgradeRequest
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeErrorStatus
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeInfoType
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions
import com.qualcomm.qti.libraries.upgrade.data.EndType

/**
 * @class GtbGaiaUpgradeHelper.kt
 * @brief GaiaUpgrade
 */
object GtbGaiaUpgradeHelper {
    private val LOG_UPGRADING = DEBUG.GaiaUpgrade.UPGRADING
    private val LOG_UPGRADE_DETAIL = DEBUG.GaiaUpgrade.DETAIL
    private val LOG_UPDATE_PERCENTAGE = DEBUG.GaiaUpgrade.PERCENTAGE

    private val TAG = GtbGaiaUpgradeHelper::class.java.simpleName

    /**
     * Used for string resources and as the context of every request; it is null before prepare and
     * after release, in which case messages fall back to literal text.
     */
    var context: Context? = null
    var activity: UpdateActivity? = null
    /**
     * Last whole percentage shown, kept so repeated upload events with the same value skip the UI
     * update; prepare does not reset it.
     */
    var progress = 0
    var isUpgrading: Boolean = false
    /**
     * Failure text set by the FAIL branch and reused when an end event reports an abort.
     */
    var errorMsg = ""

    /**
     * Latest result seen; its data is carried into error results so the last progress survives a
     * failure.
     */
    var mUpgradeData: Result<UpgradeProgress, UpgradeFail>? = null

    private val mUpgradeSubscriber = object: UpgradeSubscriber {
        override fun onProgress(info: UpgradeProgress?) {
            log(LOG_UPGRADE_DETAIL, TAG, "UpgradeSubscriber:onProgress", "progress=$info")
            when {
                // END events become success results so the SUCCESS branch clears isUpgrading;
                // every other type, including a null info, becomes in progress, and a null info
                // then returns early for lack of data.
                info?.type == UpgradeInfoType.END -> onUpgradeDataChanged(Result.success(info))
                else -> onUpgradeDataChanged(Result.inProgress(info))
            }
        }

        override fun onError(error: UpgradeFail?) {
            log(LOG_UPGRADING, TAG, "UpgradeSubscriber:onError", "error=${error?.errorStatus}")
            // The error keeps the previous progress data alongside the new failure.
            onUpgradeDataChanged(Result.error(mUpgradeData?.data, error))
        }

        /**
         * The size of the data chunk to be sent to or from the device to achieve the fastest data transfer.
         *
         * @param chunkType The chunk type: SET, AVAILABLE or DEFAULT.
         * @param size The data chunk size.
         */
        override fun onChunkSize(chunkType: ChunkSizeType?, size: Int) {
            log(LOG_UPGRADING, TAG, "UpgradeSubscriber:onChunkSize", "chunkType=$chunkType size=$size")
            // Copies each reported chunk size into the matching GtbSizeType entry; a null type is
            // ignored.
            when (chunkType) {
                ChunkSizeType.SET -> GtbSizeType.SET.size = size
                ChunkSizeType.AVAILABLE -> GtbSizeType.AVAILABLE.size = size
                ChunkSizeType.DEFAULT -> GtbSizeType.DEFAULT.size = size
                else -> Unit
            }
        }
    }

    /**
     * prepare subscribe
     */
    fun prepare(c: Context, a : UpdateActivity) {
        context = c
        activity = a
        isUpgrading = false
        // If the publication manager is null nothing is subscribed and no upgrade events arrive.
        GaiaClientService.getPublicationManager()?.subscribe(mUpgradeSubscriber)
    }

    /**
     * release unsubscribe
     */
    fun release() {
        isUpgrading = false
        // Unsubscribing before clearing the references stops further events; any UI call made
        // afterwards finds a null activity and does nothing.
        GaiaClientService.getPublicationManager()?.unsubscribe(mUpgradeSubscriber)
        context = null
        activity = null
    }

    /**
     * on upgrade data changed
     *
     * @param value new upgrade data
     */
    fun onUpgradeDataChanged(value: Result<UpgradeProgress, UpgradeFail>?) {
        // Stored before the null check, so passing null also clears the previous result.
        mUpgradeData = value
        if (value == null) return
        val status = value.status
        when (status) {
            ResultStatus.FAIL -> {
                // A failure without a reason returns without touching errorMsg or isUpgrading.
                val error = value.reason ?: return
                log(LOG_UPGRADING, TAG, "onUpgradeDataChanged", "FAIL upgradeStatus=${error.errorStatus} error=${error.error} gaiaStatus=${error.gaiaStatus}")
                // Produces the localised failure text, a colon and the status; with no context the
                // prefix is empty, giving for example ": X".
                errorMsg = "${context?.getString(R.string.update_failed) ?: ""}: ${error.errorStatus}"
                isUpgrading = false
            }
            ResultStatus.SUCCESS -> {
                val data = value.data ?: return
                log(LOG_UPGRADING, TAG, "onUpgradeDataChanged", "SUCCESS endType=${data.type}")
                // For END data this shows the final message before the flag is cleared.
                updateData(data)
                isUpgrading = false
            }
            ResultStatus.IN_PROGRESS -> {
                val data = value.data ?: return
                log(LOG_UPGRADING, TAG, "onUpgradeDataChanged", "IN_PROGRESS endType=${data.type}")
                updateData(data)
            }
            else -> Unit
        }
    }

    /**
     * update data
     *
     * @param data UpgradeProgress
     */
    private fun updateData(data: UpgradeProgress) {
        when (data.type) {
                UpgradeInfoType.UPLOAD_PROGRESS -> {
                    val state: UpgradeState? = data.state
                    val uploadProgress: Double = data.uploadProgress
                    updateProgress(state, uploadProgress)
                }
                UpgradeInfoType.STATE -> updateProgress(data.state, data.uploadProgress)
                UpgradeInfoType.CONFIRMATION -> showConfirmation(data.confirmation, data.options)
                UpgradeInfoType.END -> {
                    // A null end type yields "", so the fallback applies only to unlisted types or
                    // a COMPLETE end without a context.
                    var msg = getProgressMessage(data.endType) ?: "no context"
                    when (data.endType) {
                        EndType.ABORTED, EndType.UPGRADE_IN_PROGRESS_WITH_DIFFERENT_ID -> {
                            // Aborted and different-id ends show the earlier failure text when one
                            // was recorded, otherwise a generic failure message.
                            if (errorMsg == "") errorMsg = context?.getString(R.string.update_failed) ?: "UPGRADE ERROR"
                            msg = errorMsg
                        }
                        else -> Unit
                    }
                    // Runs on the main looper one second later; the message is shown, then the
                    // modal is dismissed and the activity told the upgrade has finished.
                    Handler(Looper.getMainLooper()).postDelayed({
                        log(LOG_UPGRADING, TAG, "updateData", "set msg_d=$msg")
                        activity?.loadingModalView?.setMessage(msg)
                        activity?.loadingModalView?.dismissAfter(3) {
                            activity?.onUpgradeCompleted()
                        }
                    }, 1000)
                }
                else -> Unit
            }
    }

    private fun updateProgress(state : UpgradeState?, uploadProgress: Double) {
        log(LOG_UPDATE_PERCENTAGE, TAG, "updateProgress", "state=$state uploadProgress=$uploadProgress")
        val msg: String = when (state) {
            UpgradeState.UPLOAD -> {
                // Truncates the percentage, so 42.9 shows as 42; an equal value returns before the
                // message is set, while other states show their name on every event.
                val p = uploadProgress.toInt()
                if (progress == p) return
                progress = p
                "${progress}%"
            }
            else -> "$state"
        }
        // Logged unconditionally, unlike the other calls that depend on the debug flags.
        log(true, TAG, "updateProgress", "set msg=$msg")
        activity?.loadingModalView?.setMessage(msg)
    }

    /**
     * Show confirmation
     *
     * @param confirmation [UpgradeConfirmation]
     */
    private fun showConfirmation(confirmation: UpgradeConfirmation?, options: Array<ConfirmationOptions>) {
        log(LOG_UPGRADING, TAG, "showConfirmation", "confirmation=$confirmation")
        // Transfer-complete and commit go through the dialog mapping with interactive-commit and
        // confirm options, in-progress is confirmed directly, and any other or null confirmation
        // aborts the upgrade.
        when(confirmation) {
            UpgradeConfirmation.TRANSFER_COMPLETE -> onDialogOption(UpgradeDialog.valueOf(confirmation), ConfirmationOptions.INTERACTIVE_COMMIT)
            UpgradeConfirmation.IN_PROGRESS -> confirmUpgrade(context, UpgradeConfirmation.IN_PROGRESS, ConfirmationOptions.CONFIRM)
            UpgradeConfirmation.COMMIT -> onDialogOption(UpgradeDialog.valueOf(confirmation), ConfirmationOptions.CONFIRM)
            else -> abortUpgrade()
        }
    }

    private fun onDialogOption(id: UpgradeDialog?, option: ConfirmationOptions) {
        when {
            // Only dialogs flagged as confirmations send a request, using the confirmation they
            // hold.
            id != null && id.isConfirmation -> confirmUpgrade(context, id.upgradeConfirmation, option)
            // Aborts only for the earbud-in-case alert when the chosen option is abort.
            id == UpgradeDialog.ALERT_PUT_EARBUD_IN_CASE && option == ConfirmationOptions.ABORT -> abortUpgrade()
            else -> Unit
        }
    }

    /**
     * Gets relevant message for End Progress.
     *
     * @param endType EndType
     * @return String
     */
    private fun getProgressMessage(endType: EndType?): String? {
        log(LOG_UPGRADING, TAG, "getProgressMessage", "msg=$endType")
        if (endType == null) return ""
        return when(endType) {
            EndType.COMPLETE -> context?.getString(R.string.update_successful)
            EndType.ABORTED -> "has aborted"
            EndType.UPGRADE_IN_PROGRESS_WITH_DIFFERENT_ID -> "different upgrade"
            EndType.SILENT_COMMIT -> "silent commit"
            else -> null
        }
    }

    private fun confirmUpgrade(context : Context?, confirmation: UpgradeConfirmation?, option: ConfirmationOptions) {
        executeConfirmation(context, confirmation, option)
    }

    /**
     * Executes the request to confirm the upgrade.
     *
     * @param context       Context
     * @param confirmation  [UpgradeConfirmation]
     * @param option        [ConfirmationOptions]
     */
    private fun executeConfirmation(context: Context?, confirmation: UpgradeConfirmation?, option: ConfirmationOptions) {
        // The listener carries UPGRADE_PROCESS_ERROR, so a failed confirmation is reported through
        // the FAIL path.
        val request = ConfirmUpgradeRequest(
            confirmation,
            option,
            buildUpgradeProgressListener(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR)
        )
        // With no request manager the request is silently not sent.
        GaiaClientService.getRequestManager()?.execute(context, request)
    }
    private fun abortUpgrade() {
        executeAbort(context)
    }

    /**
     * Executes the request to abort the upgrade.
     *
     * @param context Context
     */
    private fun executeAbort(context: Context?) {
        val request = AbortUpgradeRequest()
        // The abort request has no listener, so its outcome is only seen through later upgrade
        // events.
        GaiaClientService.getRequestManager()?.execute(context, request)
    }

    /**
     * Builds a listener whose progress and completion callbacks only log; errors are turned into
     * upgrade failures.
     */
    fun buildUpgradeProgressListener(status: UpgradeErrorStatus): RequestListener<Void, Void, Void> {
        return object : RequestListener<Void, Void, Void> {

            override fun onProgress(progress: Void?) {
                log(LOG_UPGRADING, TAG, "UpgradeProgressListener:onProgress", "progress=$progress")
            }

            override fun onComplete(result: Void?) {
                log(LOG_UPGRADING, TAG, "UpgradeProgressListener:onComplete", "result=$result")
            }

            override fun onError(error: Void?) {
                log(LOG_UPGRADING, TAG, "UpgradeProgressListener:onError", "error=$error")
                // Builds a failure from the given status and keeps the last data, which sets
                // errorMsg and clears isUpgrading in onUpgradeDataChanged.
                onUpgradeDataChanged(Result.error(mUpgradeData?.data, UpgradeFail(status)))
            }
        }
    }

}
