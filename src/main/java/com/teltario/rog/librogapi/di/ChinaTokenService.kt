package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * ChinaTokenService is for China login token API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ChinaTokenService
