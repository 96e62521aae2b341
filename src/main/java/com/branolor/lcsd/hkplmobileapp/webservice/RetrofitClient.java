/*
 * Builds Retrofit clients for the library server and runs raw GET and POST calls on them. The
 * one-argument getInstance records a Context and returns one lazily built shared client, while the
 * two-argument form builds and returns a new client on every call. The default server path comes
 * from string resources through the static mContext, so a non-null Context must have been supplied
 * before a client is built without a path or createByXML runs. Requests run on the io scheduler,
 * and results reach the subscriber on the Android main thread.
 */
package com.branolor.lcsd.hkplmobileapp.webservice;

import android.content.Context;
import android.text.TextUtils;

import com.branolor.lcsd.hkplmobileapp.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.reactivestreams.Subscriber;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RetrofitClient {
    private static final int DEFAULT_TIMEOUT = 30;

    private OkHttpClient okHttpClient;
    private ApiService apiService;
    /**
     * Shared by every instance and overwritten by each getInstance call given a non-null context;
     * SingletonHolder and createByXML depend on it.
     */
    private static Context mContext;

    public static RetrofitClient getInstance(Context context) {
        if (context != null)
            mContext = context;
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holds only the most recent client from the two-argument getInstance; each such call replaces
     * it.
     */
    private static  RetrofitClient sNewInstance = null;
    public static RetrofitClient getInstance(Context context, String api_server_path) {
        // builds a fresh client against the given server path
        if (context != null)
            mContext = context;
        sNewInstance = new RetrofitClient(context, api_server_path);
        return sNewInstance;
    }

    private RetrofitClient(Context context) {
        this(context, null);
    }

    private RetrofitClient(Context context, String api_server_path) {
        // A null or empty path falls back to the resource path, which is how the private
        // one-argument constructor gets its base URL.
        if (TextUtils.isEmpty(api_server_path))
            api_server_path = mContext.getString(R.string.api_server_path);

        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(api_server_path)
                .addConverterFactory(SimpleXmlConverterFactory.create()) //Retrofit解析XML
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    public void get(String url, Subscriber<ResponseBody> subscriber) {
        apiService.executeGet(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) subscriber);
    }

    public void post(String url, Subscriber<ResponseBody> subscriber) {
        apiService.executePost(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) subscriber);
    }

    public <T> T createByXML(Class<T> service) {
        // Replaces the okHttpClient field with a new client and always uses the resource path, not
        // any path given to the constructor.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        String api_server_path = mContext.getString(R.string.api_server_path);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(api_server_path)
                .client(okHttpClient)
                .addConverterFactory(SimpleXmlConverterFactory.create()) //Retrofit解析XML
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(service);
    }

    private static class SingletonHolder {
        /**
         * Built once, when the holder class first loads on the first one-argument getInstance
         * call, using whatever mContext holds at that moment; later contexts do not change this
         * instance.
         */
        private static RetrofitClient INSTANCE = new RetrofitClient(mContext);
    }
}
