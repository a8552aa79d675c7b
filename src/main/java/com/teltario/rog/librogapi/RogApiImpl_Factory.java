/*
 * Assembles RogApiImpl for Dagger from fourteen repository providers. create captures the
 * providers in a fixed order, get asks each provider for a value and passes the results to
 * newInstance, and newInstance forwards them by position to the RogApiImpl constructor. The
 * parameter lists, the fields and the get call all keep the same order, and for two arguments of
 * the same type that order is the only thing that tells them apart. Nothing is cached here: each
 * get call builds a new RogApiImpl, and whether the repositories inside it are shared depends on
 * the providers supplied.
 */
package com.teltario.rog.librogapi;

import com.teltario.rog.librogapi.api.account.AccountApiRepo;
import com.teltario.rog.librogapi.api.account.ChinaAccountApiRepo;
import com.teltario.rog.librogapi.api.banner.BannerApiRepo;
import com.teltario.rog.librogapi.api.elite.EliteApiRepo;
import com.teltario.rog.librogapi.api.event.EventApiRepo;
import com.teltario.rog.librogapi.api.feedback.FeedbackApiRepo;
import com.teltario.rog.librogapi.api.feedback.FeedbackCheckApiRepo;
import com.teltario.rog.librogapi.api.feedbackhub.FeedbackHubApiRepo;
import com.teltario.rog.librogapi.api.geo.GeoApiRepo;
import com.teltario.rog.librogapi.api.token.ChinaTokenApiRepo;
import com.teltario.rog.librogapi.api.token.TitanAuthRepo;
import com.teltario.rog.librogapi.api.token.TokenApiRepo;
import com.teltario.rog.librogapi.api.yt.YoutubeApiRepo;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RogApiImpl_Factory implements Factory<RogApiImpl> {
  private final Provider<AccountApiRepo> accountRepoProvider;

  private final Provider<ChinaAccountApiRepo> chinaAccountRepoProvider;

  private final Provider<GeoApiRepo> geoApiRepoProvider;

  private final Provider<EliteApiRepo> eliteRepoProvider;

  /**
   * The token providers follow the same general-then-China pairing as the account providers, and
   * TitanAuthRepo is supplied separately further down.
   */
  private final Provider<TokenApiRepo> tokenRepoProvider;

  private final Provider<ChinaTokenApiRepo> chinaTokenRepoProvider;

  /**
   * This provider and the China one that follows share the FeedbackHubApiRepo type. The second
   * must stay right after the first in every parameter list, because swapping them still compiles
   * but puts each repository in the other's constructor slot.
   */
  private final Provider<FeedbackHubApiRepo> feedbackHubApiRepoProvider;

  private final Provider<FeedbackHubApiRepo> feedbackHubChinaApiRepoProvider;

  private final Provider<FeedbackApiRepo> feedbackApiRepoProvider;

  private final Provider<FeedbackCheckApiRepo> feedbackCheckApiRepoProvider;

  private final Provider<BannerApiRepo> bannerApiRepoProvider;

  private final Provider<TitanAuthRepo> titanAuthRepoProvider;

  private final Provider<EventApiRepo> eventApiRepoProvider;

  private final Provider<YoutubeApiRepo> youtubeApiRepoProvider;

  /**
   * Private, so instances come only through create. It only stores the providers and calls none of
   * them, so no repository is built until get runs.
   */
  private RogApiImpl_Factory(Provider<AccountApiRepo> accountRepoProvider,
      Provider<ChinaAccountApiRepo> chinaAccountRepoProvider,
      Provider<GeoApiRepo> geoApiRepoProvider, Provider<EliteApiRepo> eliteRepoProvider,
      Provider<TokenApiRepo> tokenRepoProvider,
      Provider<ChinaTokenApiRepo> chinaTokenRepoProvider,
      Provider<FeedbackHubApiRepo> feedbackHubApiRepoProvider,
      Provider<FeedbackHubApiRepo> feedbackHubChinaApiRepoProvider,
      Provider<FeedbackApiRepo> feedbackApiRepoProvider,
      Provider<FeedbackCheckApiRepo> feedbackCheckApiRepoProvider,
      Provider<BannerApiRepo> bannerApiRepoProvider, Provider<TitanAuthRepo> titanAuthRepoProvider,
      Provider<EventApiRepo> eventApiRepoProvider,
      Provider<YoutubeApiRepo> youtubeApiRepoProvider) {
    this.accountRepoProvider = accountRepoProvider;
    this.chinaAccountRepoProvider = chinaAccountRepoProvider;
    this.geoApiRepoProvider = geoApiRepoProvider;
    this.eliteRepoProvider = eliteRepoProvider;
    this.tokenRepoProvider = tokenRepoProvider;
    this.chinaTokenRepoProvider = chinaTokenRepoProvider;
    this.feedbackHubApiRepoProvider = feedbackHubApiRepoProvider;
    this.feedbackHubChinaApiRepoProvider = feedbackHubChinaApiRepoProvider;
    this.feedbackApiRepoProvider = feedbackApiRepoProvider;
    this.feedbackCheckApiRepoProvider = feedbackCheckApiRepoProvider;
    this.bannerApiRepoProvider = bannerApiRepoProvider;
    this.titanAuthRepoProvider = titanAuthRepoProvider;
    this.eventApiRepoProvider = eventApiRepoProvider;
    this.youtubeApiRepoProvider = youtubeApiRepoProvider;
  }

  @Override
  public RogApiImpl get() {
    // Each invocation calls every provider in field order. If any provider throws, no RogApiImpl
    // is built and the exception reaches the caller.
    return newInstance(accountRepoProvider.get(), chinaAccountRepoProvider.get(), geoApiRepoProvider.get(), eliteRepoProvider.get(), tokenRepoProvider.get(), chinaTokenRepoProvider.get(), feedbackHubApiRepoProvider.get(), feedbackHubChinaApiRepoProvider.get(), feedbackApiRepoProvider.get(), feedbackCheckApiRepoProvider.get(), bannerApiRepoProvider.get(), titanAuthRepoProvider.get(), eventApiRepoProvider.get(), youtubeApiRepoProvider.get());
  }

  /**
   * Static entry point that wraps the fourteen providers, unchanged and in the same order, in a
   * new factory. Each call makes a separate factory.
   */
  public static RogApiImpl_Factory create(Provider<AccountApiRepo> accountRepoProvider,
      Provider<ChinaAccountApiRepo> chinaAccountRepoProvider,
      Provider<GeoApiRepo> geoApiRepoProvider, Provider<EliteApiRepo> eliteRepoProvider,
      Provider<TokenApiRepo> tokenRepoProvider,
      Provider<ChinaTokenApiRepo> chinaTokenRepoProvider,
      Provider<FeedbackHubApiRepo> feedbackHubApiRepoProvider,
      Provider<FeedbackHubApiRepo> feedbackHubChinaApiRepoProvider,
      Provider<FeedbackApiRepo> feedbackApiRepoProvider,
      Provider<FeedbackCheckApiRepo> feedbackCheckApiRepoProvider,
      Provider<BannerApiRepo> bannerApiRepoProvider, Provider<TitanAuthRepo> titanAuthRepoProvider,
      Provider<EventApiRepo> eventApiRepoProvider,
      Provider<YoutubeApiRepo> youtubeApiRepoProvider) {
    return new RogApiImpl_Factory(accountRepoProvider, chinaAccountRepoProvider, geoApiRepoProvider, eliteRepoProvider, tokenRepoProvider, chinaTokenRepoProvider, feedbackHubApiRepoProvider, feedbackHubChinaApiRepoProvider, feedbackApiRepoProvider, feedbackCheckApiRepoProvider, bannerApiRepoProvider, titanAuthRepoProvider, eventApiRepoProvider, youtubeApiRepoProvider);
  }

  /**
   * Builds RogApiImpl from repositories already resolved, without any providers. Arguments pass
   * straight through in the order received, so the two FeedbackHubApiRepo values must come general
   * first and China second.
   */
  public static RogApiImpl newInstance(AccountApiRepo accountRepo,
      ChinaAccountApiRepo chinaAccountRepo, GeoApiRepo geoApiRepo, EliteApiRepo eliteRepo,
      TokenApiRepo tokenRepo, ChinaTokenApiRepo chinaTokenRepo,
      FeedbackHubApiRepo feedbackHubApiRepo, FeedbackHubApiRepo feedbackHubChinaApiRepo,
      FeedbackApiRepo feedbackApiRepo, FeedbackCheckApiRepo feedbackCheckApiRepo,
      BannerApiRepo bannerApiRepo, TitanAuthRepo titanAuthRepo, EventApiRepo eventApiRepo,
      YoutubeApiRepo youtubeApiRepo) {
    return new RogApiImpl(accountRepo, chinaAccountRepo, geoApiRepo, eliteRepo, tokenRepo, chinaTokenRepo, feedbackHubApiRepo, feedbackHubChinaApiRepo, feedbackApiRepo, feedbackCheckApiRepo, bannerApiRepo, titanAuthRepo, eventApiRepo, youtubeApiRepo);
  }
}
