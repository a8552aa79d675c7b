package com.teltario.rog.librogapi.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * YoutubeService is for Youtube API.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class YoutubeService
