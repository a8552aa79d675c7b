package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * FeedbackApiService is for Feedback API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class FeedbackApiService
