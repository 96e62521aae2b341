/*
 * Declares Retrofit endpoints that send a GET or POST to a path under the client's base URL and
 * hand back the raw response body as an Observable.
 */
package com.branolor.lcsd.hkplmobileapp.webservice;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiService {

    @GET("{url}")
    Observable<ResponseBody> executeGet(@Path("url") String url);

    @GET("{url}")
    Observable<ResponseBody> executeGet(@Path("url") String url, @QueryMap Map<String, String> maps);

    @POST("{url}")
    Observable<ResponseBody> executePost(@Path("url") String url);

    /**
     * Even for POST, the map's entries go into the URL query string, not the request body.
     */
    @POST("{url}")
    Observable<ResponseBody> executePost(@Path("url") String url, @QueryMap Map<String, String> maps);
}
