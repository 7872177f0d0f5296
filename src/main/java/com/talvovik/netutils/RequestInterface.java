/*
 * Declares the backend calls as a Retrofit interface. Each method posts to service_user.php
 * relative to the base URL set in RetrofitClient, with the key and an operation number s fixed in
 * the path, and its arguments appended as URL query parameters. Every method returns a Call of raw
 * ResponseBody, so callers run it with execute or enqueue and parse the reply themselves. Only
 * update_user_stack_log sends a request body.
 */
package com.talvovik.netutils;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RequestInterface {

    /**
     * Name and value of the key parameter; the path strings below carry the same pair written out
     * literally.
     */
    public static String secure_field = "key";
    public static String secure_value = "YOUR_API_KEY";

    /**
     * Unlike the rest, this path has no key or s parameter, so the request goes out without an
     * operation number.
     */
    @POST("service_user.php?")
    Call<ResponseBody> CheckVersion();

    @POST("service_user.php?key=YOUR_API_KEY&s=1")
    Call<ResponseBody> login(
            @Query("email") String email,
            @Query("password") String password,
            @Query("user_intrest") String user_intrest,
            @Query("refreshToken") String refreshToken,
            @Query("imei") String imei);

    @POST("service_user.php?key=YOUR_API_KEY&s=2")
    Call<ResponseBody> signup(
            @Query("name") String name,
            @Query("email") String email,
            @Query("mobile_no") String mobile_no,
            @Query("country") String country,
            @Query("password") String password,
            @Query("imei") String imei);

    @POST("service_user.php?key=YOUR_API_KEY&s=3")
    Call<ResponseBody> getCountry();

    @POST("service_user.php?key=YOUR_API_KEY&s=4")
    Call<ResponseBody> addPaypal(
            @Query("user_id") String user_id,
            @Query("paypal_id") String paypal_id,
            @Query("paypal_state") String paypal_state,
            @Query("total_amount") String total_amount,
            @Query("payment_curr_code") String payment_curr_code,
            @Query("payment_type_flag") String payment_type_flag,
            @Query("payment_contact_no") String payment_contact_no,
            @Query("payment_contact_email") String payment_contact_email);

    @POST("service_user.php?key=YOUR_API_KEY&s=5")
    Call<ResponseBody> forgotPassword(
            @Query("email") String email);

    @POST("service_user.php?key=YOUR_API_KEY&s=6")
    Call<ResponseBody> updateTrailCount(
            @Query("user_id") String user_id);

    @POST("service_user.php?key=YOUR_API_KEY&s=7")
    Call<ResponseBody> checkPaymentExpiry(
            @Query("user_id") String user_id);

    @POST("service_user.php?key=YOUR_API_KEY&s=8")
    Call<ResponseBody> changePassword(
            @Query("email") String email,
            @Query("password") String password,
            @Query("old_password") String old_password);

    @POST("service_user.php?key=YOUR_API_KEY&s=9")
    Call<ResponseBody> updatePaymentflagAndTrail(
            @Query("user_id") String user_id,
            @Query("trial_count") String trial_count);

    /**
     * This method and getDataofUser send the same s value and differ only in the query parameters
     * added.
     */
    @POST("service_user.php?key=YOUR_API_KEY&s=10")
    Call<ResponseBody> checkVersion();


    @POST("service_user.php?key=YOUR_API_KEY&s=10")
    Call<ResponseBody> getDataofUser(
            @Query("user_id") String user_id,
            @Query("unique_id") String unique_id);

    @POST("service_user.php?key=YOUR_API_KEY&s=11")
    Call<ResponseBody> getPaynowData(
            @Query("user_id") String user_id);

    /**
     * Uses the same s=11 as getPaynowData and adds type_of_country to the query.
     */
    @POST("service_user.php?key=YOUR_API_KEY&s=11")
    Call<ResponseBody> getPlan(
            @Query("user_id") String user_id,
            @Query("type_of_country") String type_of_country);

    @POST("service_user.php?key=YOUR_API_KEY&s=12")
    Call<ResponseBody> verify_email(
            @Query("user_id") String user_id,
            @Query("email") String email);

    @POST("service_user.php?key=YOUR_API_KEY&s=13")
    Call<ResponseBody> check_otp(
            @Query("user_id") String user_id,
            @Query("email") String email,
            @Query("email_otp") String email_otp);

    @POST("service_user.php?key=YOUR_API_KEY&s=14")
    Call<ResponseBody> contact_us(
            @Query("name") String name,
            @Query("email") String email,
            @Query("mobile_no") String mobile_no,
            @Query("message") String message,
            @Query("user_id") String user_id);

    @POST("service_user.php?key=YOUR_API_KEY&s=15")
    Call<ResponseBody> pro_version_or_not(
            @Query("user_id") String user_id);


    /**
     * The JSONArray body is turned into JSON text by the first converter registered in
     * RetrofitClient. The Accept header asks for a JSON reply, but the result still arrives as a
     * raw ResponseBody.
     */
    @Headers({"Accept: application/json"})
    @POST("service_user.php?key=YOUR_API_KEY&s=16")
    Call<ResponseBody> update_user_stack_log(
            @Query("user_id") String user_id,
            @Query("play_list_count") String play_list_count,
            @Query("app_version") String app_version,
            @Body JSONArray log);
}
