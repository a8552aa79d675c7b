package com.teltario.tessen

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

/**
 * Helpers for sending the user to the MIUI per-app permission screen.
 */
object OverlayPermissionHelper {
    const val TAG = "OverlayPermissionHelper"

    /**
     * Retrieves the MIUI version as an integer.
     *
     * @return The MIUI version as an integer, or -1 if unable to retrieve or parse it.
     */
    fun getMiuiVersion(): Int {
        val version = getSystemProperty("ro.miui.ui.version.name")
        if(version != null){
            try{
                // Drops the first character of the property value before parsing the number. A
                // value that is empty or not numeric returns -1.
                return version.substring(1).toInt()
            } catch (e: Exception){
                Log.e(TAG, "get miui version code error, version : $version")
                return -1
            }
        } else return -1
    }

    /**
     * Retrieves a system property by name.
     *
     * @param propName The name of the system property to retrieve.
     * @return The value of the system property, or `null` if an I/O error occurs.
     */
    fun getSystemProperty(propName: String): String? {
        var reader: BufferedReader? = null
        try {
            // Reads the property through the getprop shell command, so each call starts a process.
            val process = Runtime.getRuntime().exec("getprop $propName")
            reader = BufferedReader(
                InputStreamReader(process.inputStream), 1024)
            // If getprop prints nothing, readLine returns null and this non-null assignment
            // throws; only IOException is caught, so that exception reaches the caller.
            val line: String = reader.readLine()
            reader.close()
            return line
        } catch (ex: IOException) {
            Log.e(TAG, "Unable to read sysprop $propName", ex)
        } finally {
            reader?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    Log.e(TAG, "Exception while closing InputStream", e)
                }
            }
        }
        return null
    }

    fun applyPermission(context: Activity?){
        // The version is read before the null check, so getprop runs even when context is null.
        val version = getMiuiVersion()

        if(context == null)
            return

        // Only MIUI 7 and 8 are handled; -1 and any other version only log.
        when(version){
            7->{
                goToMiuiPermissionActivity_V7(context)
            }

            8->{
                goToMiuiPermissionActivity_V8(context)
            }

            else->{
                Log.e(TAG, "this is a special MIUI rom version, its version code $version")
            }
        }

    }

    fun checkOp(context: Context, op: Int): Boolean {
        val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        try{
            val clazz = AppOpsManager::class.java
            // checkOp(int, int, String) is looked up by reflection; any failure to find or invoke
            // it is logged and yields false.
            val method = clazz.getDeclaredMethod("checkOp", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
            // Binder.getCallingUid returns this process's uid when not called from inside a binder
            // transaction.
            return AppOpsManager.MODE_ALLOWED == (method.invoke(manager, op, Binder.getCallingUid(), context.packageName) as Int)
        } catch (e: Exception){
            Log.e(TAG, Log.getStackTraceString(e))
        }

        return false
    }

    private fun isIntentAvailable(intent: Intent?, context: Context): Boolean{
        if(intent == null)
            return false

        val packageManager = context.packageManager

        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, as
        // startActivity requires.
        val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

        return list.size > 0
    }

    /**
     * Opens the MIUI 7 permission editor for this app.
     *
     * @param context The activity context that will be used to launch the permission activity.
     */
    fun goToMiuiPermissionActivity_V7(context: Activity){
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
        intent.putExtra("extra_pkgname", context.packageName)
        // Assigning flags replaces any flags already set.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        if(isIntentAvailable(intent, context)){
            // Calling this here fires no result back, because FLAG_ACTIVITY_NEW_TASK starts the
            // editor in a new task.
            context.startActivityForResult(intent, 0)
        } else{
            Log.e(TAG, "Intent is not available!")
        }
    }

    /**
     * Opens the MIUI 8 permission editor for this app, falling back to the security center package.
     *
     * @param context The activity context that will be used to launch the permission activity.
     */
    fun goToMiuiPermissionActivity_V8(context: Activity){
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
        intent.putExtra("extra_pkgname", context.packageName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        if(isIntentAvailable(intent, context)){
            context.startActivityForResult(intent, 0)
        } else{
            // The fallback keeps the package but drops the explicit class, so the system resolves
            // the activity for this action inside the security center.
            val fallbackIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
            fallbackIntent.setPackage("com.miui.securitycenter")
            fallbackIntent.putExtra("extra_pkgname", context.packageName)
            fallbackIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            if(isIntentAvailable(fallbackIntent, context)){
                context.startActivityForResult(fallbackIntent, 0)
            } else{
                Log.e(TAG, "Intent is not available!")
            }
        }
    }
}
