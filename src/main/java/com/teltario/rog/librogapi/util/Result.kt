/*
 * Holds either non-null success data or an exception, and toString labels which of the two it is.
 */
package com.teltario.rog.librogapi.util

sealed class Result<out T> {
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[data=$exception]"
        }
    }
}
