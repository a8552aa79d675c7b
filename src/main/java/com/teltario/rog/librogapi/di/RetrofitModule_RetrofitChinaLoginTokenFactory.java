/*
 * Produces a Retrofit from RetrofitModule.INSTANCE.retrofitChinaLoginToken, feeding it the
 * OkHttpClient and Moshi pulled from the two stored providers at get time. Construction goes
 * through create, which stores the providers without calling them, so no dependency is resolved
 * until get.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitChinaLoginTokenFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitChinaLoginTokenFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are asked again on each call, and no result is cached in this class.
    return retrofitChinaLoginToken(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitChinaLoginTokenFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitChinaLoginTokenFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitChinaLoginToken(OkHttpClient client, Moshi moshi) {
    // Fails with an exception if the module returns null.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitChinaLoginToken(client, moshi));
  }
}
