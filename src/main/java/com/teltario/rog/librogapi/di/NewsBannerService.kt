package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * NewsBannerService is for news banner API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class NewsBannerService
