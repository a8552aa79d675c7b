/*
 * Yields a Retrofit from RetrofitModule.INSTANCE.retrofitWwAccount, built from a client and a
 * Moshi obtained through providers. The providers come in through create and are read only in get.
 * The static method skips the providers but keeps the same null check on the module's result.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitWwAccountFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitWwAccountFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Both inputs are fetched on each call, client before Moshi, with nothing held between calls.
    return retrofitWwAccount(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitWwAccountFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitWwAccountFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitWwAccount(OkHttpClient client, Moshi moshi) {
    // Rejects a null return from the module by throwing.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitWwAccount(client, moshi));
  }
}
