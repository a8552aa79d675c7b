package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * EventService is for news event API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class EventService
