/*
 * Supplies a YoutubeApiInterface to Dagger: create wraps a Retrofit provider, and each get call
 * pulls a Retrofit from it and passes it to RetrofitModule.INSTANCE.youtubeService. The static
 * youtubeService method can also be called with a Retrofit directly, skipping the provider.
 */
package com.teltario.rog.librogapi.di;

import com.teltario.rog.librogapi.api.yt.YoutubeApiInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RetrofitModule_YoutubeServiceFactory implements Factory<YoutubeApiInterface> {
  private final Provider<Retrofit> retrofitProvider;

  private RetrofitModule_YoutubeServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public YoutubeApiInterface get() {
    return youtubeService(retrofitProvider.get());
  }

  public static RetrofitModule_YoutubeServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new RetrofitModule_YoutubeServiceFactory(retrofitProvider);
  }

  public static YoutubeApiInterface youtubeService(Retrofit retrofit) {
    // A null result from the module method fails here instead of reaching callers.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.youtubeService(retrofit));
  }
}
