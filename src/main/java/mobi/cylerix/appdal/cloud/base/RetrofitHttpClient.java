package mobi.cylerix.appdal.cloud.base;

import retrofit2.Retrofit;

/** A DAO over one HTTP API: its Retrofit is made once, from getRetrofit, when the DAO is made. */
public abstract class RetrofitHttpClient {

    protected final Retrofit retrofit;

    protected RetrofitHttpClient() {
        retrofit = getRetrofit();
    }

    protected abstract Retrofit getRetrofit();
}
