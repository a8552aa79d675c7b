/*
 * The two states of RecorderService; a service begins in IDLE.
 */
package cc.lanlatra.librogtessen.recorder

enum class RecorderState {
    IDLE,
    ACTIVE
}
