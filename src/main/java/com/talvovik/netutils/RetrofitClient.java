/*
 * Builds one shared Retrofit instance on first use and hands that same instance to every later
 * caller. The other static strings are fixed page addresses kept alongside the base URL.
 */
package com.talvovik.netutils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Cached instance; it stays null until the first getClient call builds it.
     */
    private static Retrofit retrofit = null;

    /**
     * Retrofit resolves each relative path from RequestInterface against this value and requires
     * it to end with a slash.
     */
    public static String service_url = "https://karaoke-backend.example/service/";
    public static String contact = "https://karaoke-backend.example/contact_us.php";
    public static String about = "https://karaoke-backend.example/aboutus.php";
    public static String terms = "https://karaoke-backend.example/terms.php";

    public static Retrofit getClient() {
        if (retrofit == null) {

            // Both timeouts are 36000 seconds, which is ten hours, so a stalled request waits that
            // long before failing.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(36000, TimeUnit.SECONDS)
                    .connectTimeout(36000, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit
                    .Builder()
                    .baseUrl(service_url)
                    .client(okHttpClient)
                    // A JSONArray body goes as its own JSON text; Gson would write its inner fields.
                    .addConverterFactory(new Converter.Factory() {
                        @Override
                        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
                            // Returning null makes Retrofit try the next factory, so every body
                            // type except JSONArray falls through to Gson, which is registered
                            // after this one.
                            if (type != JSONArray.class) return null;
                            return value -> RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), value.toString());
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

}
