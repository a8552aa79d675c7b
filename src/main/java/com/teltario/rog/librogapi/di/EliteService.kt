package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * EliteService is for Elite member API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class EliteService
