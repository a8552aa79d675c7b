package com.teltario.rog.librogapi.di

import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogapi.RogApiImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

/**
 * Binds RogApi to RogApiImpl, so one instance is shared per component.
 */
@Module
abstract class RogApiModule {
    @Binds
    @Singleton
    abstract fun bindRogApi(rogApiImpl: RogApiImpl): RogApi
}
