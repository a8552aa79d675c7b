package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * WwAccountService is for WW account related API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class WwAccountService
