package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * FeedbackHubApiService is for Feedback hub API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class FeedbackHubApiService
