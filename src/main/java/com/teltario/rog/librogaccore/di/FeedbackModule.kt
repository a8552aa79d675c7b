/*
 * Hilt builds the manager from the app-wide UserPreferences on first injection and hands that same
 * instance to every later request.
 */
package com.teltario.rog.librogaccore.di

import com.teltario.rog.librogaccore.datastore.UserPreferences
import com.teltario.rog.librogaccore.util.feedback.FeedbackManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * One FeedbackManager for the whole app, so the application, the activities and the feedback
 * screens share its stored conditions.
 */
@Module
@InstallIn(SingletonComponent::class)
object FeedbackModule {
    /**
     * Hilt matches on the FeedbackManager return type, not on the function's name.
     */
    @Provides
    @Singleton
    fun provideFeedbackHubManager(userPref: UserPreferences): FeedbackManager = FeedbackManager(userPref)
}
