/*
 * Reads MIUI system properties through the getprop shell command and uses the parsed MIUI version
 * to open a security-center permission editor for this package. applyPermission reads miuiVersion,
 * which calls getSystemProperty, then picks the V7 or V8 launcher. Each launcher starts its intent
 * only after isIntentAvailable finds an activity for it. checkOp separately asks AppOpsManager,
 * through reflection, whether an operation is allowed.
 */
package cc.lanlatra.librogtessen.recorder

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.util.Log

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object OverlayPermissionHelper {

    const val TAG = "OverlayPermissionHelper"

    /**
     * Parsed from ro.miui.ui.version.name by dropping the first character, so "V8" yields 8; a
     * missing property or a remainder that will not parse yields -1 after logging.
     */
    val miuiVersion: Int
        get() {
            val version = getSystemProperty("ro.miui.ui.version.name")

            if(version != null){
                try {
                    return Integer.parseInt(version.substring(1))
                } catch (e: Exception) {
                    Log.e(TAG, "get miui version code error, version : $version")
                }
            }
            return -1
        }
    fun getSystemProperty(propName: String): String? {
        val line: String
        var input: BufferedReader? = null
        try {
            // Runs getprop as a child process and keeps only the first output line; an IOException
            // while starting or reading is logged and null is returned.
            val process = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(process.inputStream), 1024)
            line = input.readLine()
            input.close()

            return line
        } catch (ex: IOException) {
            Log.e(TAG, "Unable to read sysprop $propName", ex)
        } finally {
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                    Log.e(TAG, "Exception while closing InputStream", e)
                }

            }
        }
        return null
    }
    fun applyPermission(context: Activity?) {
        // Versions other than 7 and 8, including the -1 from failed detection, only produce a log
        // entry.
        val version = miuiVersion
        if(context == null) return
        if (version == 7) {
            goToMiuiPermissionActivity_V7(context)
        } else if(version == 8){
            goToMiuiPermissionActivity_V8(context)
        } else {
            Log.e(TAG,"this is a special MIUI rom version, its version code $version")
        }
    }

    fun checkOp(context: Context, op: Int): Boolean {
        val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        try {
            // The hidden checkOp(int, int, String) is looked up reflectively; any failure to find,
            // invoke or cast it is logged and reported as false, so false means either denied or
            // unknown.
            val method = AppOpsManager::class.java.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String::class.java)
            // Binder.getCallingUid gives the binder caller's uid during an incoming call and this
            // process's own uid otherwise.
            val mode = method.invoke(manager, op, Binder.getCallingUid(), context.packageName) as Int
            return mode == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
        return false
    }
    fun goToMiuiPermissionActivity_V7(context: Activity) {

        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
        intent.putExtra("extra_pkgname", context.packageName)

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The explicit component is started with request code 0 only when the package manager
        // resolves it; otherwise only a log entry is written.
        if (isIntentAvailable(intent, context)) {
            context.startActivityForResult(intent, 0)
        } else {
            Log.e(TAG,"Intent is not available!")
        }
    }
    fun goToMiuiPermissionActivity_V8(context: Activity) {

        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
        intent.putExtra("extra_pkgname", context.packageName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (isIntentAvailable(intent, context)) {
            context.startActivityForResult(intent, 0)
        } else {
            //otherwise jump global application permission
            val fallbackIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
            // The fallback keeps the action but limits resolution to the security-center package
            // instead of naming one activity, so any activity there handling the action may be
            // chosen.
            fallbackIntent.setPackage("com.miui.securitycenter")
            fallbackIntent.putExtra("extra_pkgname", context.packageName)
            fallbackIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (isIntentAvailable(fallbackIntent, context)) {
                context.startActivityForResult(fallbackIntent, 0)
            } else {
                Log.e(TAG,"Intent is not available!")
            }
        }
    }
    private fun isIntentAvailable(intent: Intent?, context: Context): Boolean {
        if (intent == null) return false
        val packageManager = context.packageManager
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT; an empty result
        // or a null intent gives false.
        val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }
}
