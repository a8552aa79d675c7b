/*
 * Builds a Retrofit through RetrofitModule.INSTANCE.retrofitChinaAccount from an OkHttpClient and
 * a Moshi, each taken from its own provider when get runs. create only wraps the two providers.
 * The static method lets a caller pass objects it already has.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitChinaAccountFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitChinaAccountFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // The client is requested before Moshi, and both are requested on every call, so any sharing
    // depends on the providers.
    return retrofitChinaAccount(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitChinaAccountFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitChinaAccountFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitChinaAccount(OkHttpClient client, Moshi moshi) {
    // A null Retrofit from the module is turned into an exception here.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitChinaAccount(client, moshi));
  }
}
