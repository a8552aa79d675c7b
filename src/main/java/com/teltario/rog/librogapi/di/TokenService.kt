package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * TokenService is for Login Token API
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class TokenService
