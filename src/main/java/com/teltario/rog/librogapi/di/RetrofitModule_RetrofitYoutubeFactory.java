/*
 * Supplies the Retrofit built by RetrofitModule.INSTANCE.retrofitYoutube from an OkHttpClient and
 * a Moshi. create stores the two providers, and get resolves them and delegates to the static
 * method. Any reuse of the client or Moshi comes from the providers, since this class keeps no
 * state beyond them.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitYoutubeFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitYoutubeFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Each call re-reads both providers and asks the module for a new result.
    return retrofitYoutube(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitYoutubeFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitYoutubeFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitYoutube(OkHttpClient client, Moshi moshi) {
    // A null from the module ends in an exception here.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitYoutube(client, moshi));
  }
}
