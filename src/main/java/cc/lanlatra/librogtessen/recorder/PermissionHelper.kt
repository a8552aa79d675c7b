/*
 * Holds the request code 1001, used to match a notification permission request's result.
 */
package cc.lanlatra.librogtessen.recorder

object PermissionHelper {
    const val REQUEST_NOTIFICATIONS_PERMISSION = 1001
}
