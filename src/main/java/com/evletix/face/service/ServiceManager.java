package com.evletix.face.service;

import com.evletix.tpaiface.v1907.face.tpaiface.LiveDector;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the static baseUrl; also holds the process-wide face detector.
 */
public class ServiceManager {
    public static String baseUrl = "";
    public static LiveDector liveDector;

    private final Retrofit retrofit;

    public ServiceManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeadTokenIntercepter())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
