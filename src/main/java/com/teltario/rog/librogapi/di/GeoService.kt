package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * GeoService is for the geo (country) lookup.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class GeoService
