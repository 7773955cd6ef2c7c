package com.tellelin.app.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The app's own module in SingletonC. StorageService and VisaExpiryNotificationService are bound
 * through their @Inject constructors, so it provides nothing else.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule
