/*
 * Hilt answers requests for UserPreferences with the singleton UserPreferencesRepo, and requests
 * for DataStore<Preferences> with the application's store, so one of each serves the whole app.
 */
package com.teltario.rog.librogaccore.di

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

import com.teltario.rog.librogaccore.datastore.UserPreferences
import com.teltario.rog.librogaccore.datastore.UserPreferencesRepo

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * The preferencesDataStore delegate keeps a single store per process for this file. DataStore does
 * not allow two active instances on one file, so the store is opened only through this property.
 */
private val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/**
 * One DataStore file for the stored user settings, read and written through UserPreferencesRepo.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class UserPreferencesModule {
    @Binds
    @Singleton
    abstract fun bindUserPreferences(userPreferencesRepo: UserPreferencesRepo): UserPreferences

    // The @Provides function sits in the companion object because the module itself is abstract
    // for @Binds.
    companion object {
        @Provides
        @Singleton
        fun provideUserDataStorePreferences(@ApplicationContext applicationContext: Context): DataStore<Preferences> =
            applicationContext.userDataStore
    }
}
