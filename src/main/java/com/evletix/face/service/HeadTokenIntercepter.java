package com.evletix.face.service;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds "Authorization: token" to every face API request.
 */
public class HeadTokenIntercepter implements Interceptor {
    public static String token = "";

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Authorization", token).build());
    }
}
