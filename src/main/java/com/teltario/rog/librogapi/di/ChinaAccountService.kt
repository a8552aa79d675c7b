package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * ChinaAccountService is for China account related API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ChinaAccountService
