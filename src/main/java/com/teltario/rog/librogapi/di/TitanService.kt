package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * TitanService is for Titan API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class TitanService
