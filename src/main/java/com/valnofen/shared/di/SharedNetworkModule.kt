/*
 * Builds the Dagger graph for the shared backend. The auth and logging interceptors feed one
 * OkHttpClient, and that client feeds one Retrofit. The client and Retrofit are tagged "shared" to
 * keep them apart from other clients in the graph. Every provider is a singleton that reads
 * AigoConfig once, when it is first created.
 */
package com.valnofen.shared.di

import com.valnofen.shared.config.AigoConfig
import com.valnofen.shared.network.AigoAuthInterceptor
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
object SharedNetworkModule {

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        // Bodies carry credentials and personal data, so they are logged in development only.
        return HttpLoggingInterceptor().apply {
            level = if (AigoConfig.isDevelopment) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
    }

    @Provides
    @Singleton
    fun provideAuthInterceptor(): AigoAuthInterceptor {
        return AigoAuthInterceptor(
            appId = AigoConfig.appId,
            tokenProvider = { null }
        )
    }

    @Provides
    @Named("shared")
    @Singleton
    fun provideOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor,
        authInterceptor: AigoAuthInterceptor
    ): OkHttpClient {
        // OkHttp runs application interceptors in the order they are added. The logger therefore
        // sees each request after the auth interceptor has changed it.
        return OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Named("shared")
    @Singleton
    fun provideRetrofit(
        @Named("shared") okHttpClient: OkHttpClient
    ): Retrofit {
        return Retrofit.Builder()
            .baseUrl(AigoConfig.effectiveBaseURL.trimEnd('/') + "/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
