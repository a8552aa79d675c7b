/*
 * Builds, for Hilt's application-wide component, one shared OkHttpClient and one Moshi, then one
 * Retrofit per backend base URL, and from each Retrofit its API interface. Dagger resolves the
 * chain on first request: an API interface needs its qualified Retrofit, which needs the client
 * and Moshi, so every backend shares the same timeouts, connection handling and JSON rules.
 * Qualifier annotations keep the many Retrofit bindings apart; among the interfaces and the
 * repository, only the China feedback-hub ones also need one, because they share a type with the
 * worldwide ones. Every base URL passes through ROGURLs.onServer before Retrofit sees it.
 */
package com.teltario.rog.librogapi.di

import com.teltario.rog.librogapi.api.account.AccountApiInterface
import com.teltario.rog.librogapi.api.account.ChinaAccountApiInterface
import com.teltario.rog.librogapi.api.banner.BannerApiInterface
import com.teltario.rog.librogapi.api.elite.EliteApiInterface
import com.teltario.rog.librogapi.api.event.EventApiInterface
import com.teltario.rog.librogapi.api.feedback.FeedbackApiInterface
import com.teltario.rog.librogapi.api.feedback.FeedbackCheckApiInterface
import com.teltario.rog.librogapi.api.feedbackhub.FeedbackHubApiInterface
import com.teltario.rog.librogapi.api.feedbackhub.FeedbackHubApiRepo
import com.teltario.rog.librogapi.api.geo.GeoApiInterface
import com.teltario.rog.librogapi.api.token.ChinaTokenApiInterface
import com.teltario.rog.librogapi.api.token.TitanAuthInterface
import com.teltario.rog.librogapi.api.token.TokenApiInterface
import com.teltario.rog.librogapi.api.yt.YoutubeApiInterface
import com.teltario.rog.librogapi.ROGURLs
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object RetrofitModule {
    /**
     * Timeouts in seconds, applied to every backend through the one shared client; TIMEOUT_REQUEST
     * is the connect timeout, so connecting may take up to 5 s, after which each socket read or
     * write may wait up to 10 s.
     */
    private const val TIMEOUT_READ = 10L
    private const val TIMEOUT_WRITE = 10L
    private const val TIMEOUT_REQUEST = 5L
    /**
     * Each base URL ends in '/': Retrofit resolves the interfaces' relative paths against it and
     * rejects a base URL whose path lacks the trailing slash, so keep it when editing or adding
     * one.
     */
    private const val URL_ACCOUNT = "https://members.example/"
    private const val URL_ACCOUNT_CHINA = "https://members-cn.example/"
    private const val URL_TOKEN_CN = "https://signin-cn.example/"
    private const val URL_TOKEN = "https://tokens.vendor.example/"
    private const val URL_ELITE = "https://club.example/vip/"
    private const val URL_ELITE_CHINA = "https://club-cn.example/vip/"
    private const val URL_EVENT = "https://happenings.example/"
    private const val URL_BANNER = "https://promo.example/latest/"
    private const val URL_GEO = "https://www.vendor.example/"
    private const val URL_TITAN_AUTH = "https://auth.vendor.example/"
    /**
     * Public, unlike the other URLs, so code outside this object can read them.
     */
    const val URL_FEEDBACK_HUB = "https://portal.example/hub-api/"
    const val URL_FEEDBACK_HUB_CHINA =
        "https://portal-cn.example/hub-api/"
    const val URL_FEEDBACK_HUB_TEST = "https://portal-test.example/hub-api/"
    private const val URL_FEEDBACK = "https://registration.example/"
    private const val URL_CHECK_FEEDBACK = "https://reports.example:14393/"
    private const val URL_YOUTUBE = "https://www.googleapis.com/youtube/v3/"

    /**
     * As a singleton, this client is shared by every Retrofit below, so they share its connection
     * pool as well as its timeouts.
     */
    @Provides
    @Singleton
    fun provideOKHttpClient(): OkHttpClient {
        return OkHttpClient().newBuilder()
            .connectTimeout(TIMEOUT_REQUEST, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)
            .build()
    }

    /**
     * KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes by reflection,
     * honoring constructor defaults and non-null property types; this one Moshi backs every
     * converter below.
     */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory()).build()

    /**
     * Pattern for every backend: a Retrofit tagged with its own qualifier, since two unqualified
     * Retrofit providers would be a duplicate binding. CoroutineCallAdapterFactory lets interface
     * methods return Deferred results, and asLenient makes the converter accept JSON that strict
     * parsing would reject.
     */
    @Provides
    @Singleton
    @GeoService
    fun retrofitGeo(
        client: OkHttpClient,
        moshi: Moshi
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_GEO))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun geoApiService(
        @GeoService retrofit: Retrofit
    ): GeoApiInterface =
        retrofit.create(GeoApiInterface::class.java)

    /**
     * Worldwide account backend; it and the China account backend expose different interface
     * types, so both can be injected without a qualifier.
     */
    @Provides
    @Singleton
    @WwAccountService
    fun retrofitWwAccount(client: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_ACCOUNT))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun wwAccountService(
        @WwAccountService retrofit: Retrofit
    ): AccountApiInterface =
        retrofit.create(AccountApiInterface::class.java)

    @Provides
    @Singleton
    @ChinaAccountService
    fun retrofitChinaAccount(client: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_ACCOUNT_CHINA))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun chinaAccountService(
        @ChinaAccountService retrofit: Retrofit
    ): ChinaAccountApiInterface =
        retrofit.create(ChinaAccountApiInterface::class.java)

    /**
     * Uses URL_TOKEN; the TokenService qualifier, not the method name, links it to tokenService
     * below.
     */
    @Provides
    @Singleton
    @TokenService
    fun retrofitEliteToken(client: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_TOKEN))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun tokenService(
        @TokenService retrofit: Retrofit
    ): TokenApiInterface =
        retrofit.create(TokenApiInterface::class.java)

    /**
     * China counterpart of the token client, built from URL_TOKEN_CN and exposed as
     * ChinaTokenApiInterface.
     */
    @Provides
    @Singleton
    @ChinaTokenService
    fun retrofitChinaLoginToken(client: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_TOKEN_CN))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun chinaTokenService(
        @ChinaTokenService retrofit: Retrofit
    ): ChinaTokenApiInterface =
        retrofit.create(ChinaTokenApiInterface::class.java)

    /**
     * This base URL has a path below the host, so relative endpoint paths resolve under it, while
     * an endpoint path starting with '/' would replace that path.
     */
    @Provides
    @Singleton
    @EliteService
    fun retrofitElite(client: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_ELITE))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun eliteService(
        @EliteService retrofit: Retrofit
    ): EliteApiInterface =
        retrofit.create(EliteApiInterface::class.java)

    /**
     * Backs BannerApiInterface, injected unqualified since no other provider here returns that
     * type.
     */
    @Provides
    @Singleton
    @NewsBannerService
    fun retrofitNewsBanner(client: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_BANNER))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun newsBannerService(
        @NewsBannerService retrofit: Retrofit
    ): BannerApiInterface =
        retrofit.create(BannerApiInterface::class.java)

    @Provides
    @Singleton
    @TitanService
    fun retrofitTitanAuth(client: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_TITAN_AUTH))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun titanAuthService(
        @TitanService retrofit: Retrofit
    ): TitanAuthInterface =
        retrofit.create(TitanAuthInterface::class.java)

    /**
     * The EventService qualifier links this Retrofit to newEventService below.
     */
    @Provides
    @Singleton
    @EventService
    fun retrofitNewsEvent(client: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_EVENT))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun newEventService(
        @EventService retrofit: Retrofit
    ): EventApiInterface =
        retrofit.create(EventApiInterface::class.java)

    /**
     * Worldwide feedback-hub client; the interface and repository built from it are unqualified,
     * so a plain injection of FeedbackHubApiInterface or FeedbackHubApiRepo gets this backend.
     */
    @Provides
    @Singleton
    @FeedbackHubApiService
    fun retrofitFeedbackHub(
        client: OkHttpClient,
        moshi: Moshi
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_FEEDBACK_HUB))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun feedbackHubService(
        @FeedbackHubApiService retrofit: Retrofit
    ): FeedbackHubApiInterface =
        retrofit.create(FeedbackHubApiInterface::class.java)

    /**
     * Built from the unqualified, worldwide FeedbackHubApiInterface; as a singleton, every
     * injection site shares one repository.
     */
    @Provides
    @Singleton
    fun provideFeedbackHubApiRepo(
        service: FeedbackHubApiInterface
    ): FeedbackHubApiRepo = FeedbackHubApiRepo(service)

    /**
     * One qualifier tags the China Retrofit, interface and repository; Dagger keys bindings by
     * qualifier plus type, so removing it from the interface or repository would clash with the
     * worldwide bindings.
     */
    @Provides
    @Singleton
    @FeedbackHubApiChinaService
    fun retrofitFeedbackHubChina(
        client: OkHttpClient,
        moshi: Moshi
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_FEEDBACK_HUB_CHINA))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    /**
     * The qualified parameter picks the China Retrofit; the qualified return keeps this interface
     * apart from the worldwide one.
     */
    @Provides
    @Singleton
    @FeedbackHubApiChinaService
    fun feedbackHubChinaService(
        @FeedbackHubApiChinaService retrofit: Retrofit
    ): FeedbackHubApiInterface =
        retrofit.create(FeedbackHubApiInterface::class.java)

    @Provides
    @Singleton
    @FeedbackHubApiChinaService
    fun provideFeedbackHubChinaApiRepo(
        @FeedbackHubApiChinaService service: FeedbackHubApiInterface
    ): FeedbackHubApiRepo = FeedbackHubApiRepo(service)

    /**
     * Feedback registration client, separate from the feedback-hub clients, exposed as
     * FeedbackApiInterface.
     */
    @Provides
    @Singleton
    @FeedbackApiService
    fun retrofitFeedback(
        client: OkHttpClient,
        moshi: Moshi
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_FEEDBACK))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun feedbackService(
        @FeedbackApiService retrofit: Retrofit
    ): FeedbackApiInterface =
        retrofit.create(FeedbackApiInterface::class.java)

    /**
     * Its base URL carries an explicit port, which Retrofit keeps when it builds request URLs.
     */
    @Provides
    @Singleton
    @FeedbackCheckService
    fun retrofitFeedbackCheck(client: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_CHECK_FEEDBACK))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun feedbackCheckService(
        @FeedbackCheckService retrofit: Retrofit
    ): FeedbackCheckApiInterface =
        retrofit.create(FeedbackCheckApiInterface::class.java)

    /**
     * Points at the public YouTube Data API v3, yet still goes through ROGURLs.onServer and the
     * shared client like the others.
     */
    @Provides
    @Singleton
    @YoutubeService
    fun retrofitYoutube(client: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(ROGURLs.onServer(URL_YOUTUBE))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()

    @Provides
    @Singleton
    fun youtubeService(
        @YoutubeService retrofit: Retrofit
    ): YoutubeApiInterface =
        retrofit.create(YoutubeApiInterface::class.java)
}
