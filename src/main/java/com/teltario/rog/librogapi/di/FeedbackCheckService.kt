package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * FeedbackCheckService is for Feedback check API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class FeedbackCheckService
