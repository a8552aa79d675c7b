/*
 * Binds RogApi to RogApiImpl in Hilt's application-wide component, so every RogApi injection gets
 * one shared RogApiImpl, which Dagger must itself know how to build.
 */
package com.teltario.rog.librogapi.di

import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogapi.RogApiImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RogApiModule {
    @Binds
    @Singleton
    abstract fun bindRogApi(rogApiImpl: RogApiImpl): RogApi
}
