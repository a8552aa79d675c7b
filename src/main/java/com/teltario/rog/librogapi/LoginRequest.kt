/*
 * Pairs a target URL with the string body to post.
 */
package com.teltario.rog.librogapi

data class LoginRequest(
    val url: String,
    val postData: String
)
