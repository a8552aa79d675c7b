/*
 * Obtains a Retrofit from RetrofitModule.INSTANCE.retrofitFeedbackHubChina by giving it a client
 * and a Moshi read from the stored providers. Its inputs have the same types as those of the other
 * Retrofit factories here, so it differs from them only in which module method it calls and in the
 * providers it receives from create.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitFeedbackHubChinaFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitFeedbackHubChinaFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Providers are read in order, client then Moshi, on every call, with no caching in this
    // factory.
    return retrofitFeedbackHubChina(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitFeedbackHubChinaFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitFeedbackHubChinaFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitFeedbackHubChina(OkHttpClient client, Moshi moshi) {
    // checkNotNullFromProvides throws when the module returns null.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitFeedbackHubChina(client, moshi));
  }
}
