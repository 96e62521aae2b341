/*
 * Retrofit service declaring the two reminder calls; every argument is sent as a query parameter,
 * and each call emits one parsed response object.
 */
package com.branolor.lcsd.hkplmobileapp.email;

import com.branolor.lcsd.hkplmobileapp.email.model.GetEmail;
import com.branolor.lcsd.hkplmobileapp.email.model.UpdateEmail;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EmailRequest {
    /**
     * The view model passes its creationTime as LoginDate here and in the update call, and its
     * updateEmailOption as updateType.
     */
    @GET("getDueDateReminderSetting")
    Observable<GetEmail> getReminderSetting(@Query("libCardNo") String username
            , @Query("password") String password
            , @Query("AccessToken") String AccessToken
            , @Query("LoginDate") String LoginDate
    );

    @GET("updateDueDateReminderSetting")
    Observable<UpdateEmail> updateDueDateReminderSetting(@Query("libCardNo") String username
            , @Query("password") String password
            , @Query("updateType") String updateType
            , @Query("email") String email
            , @Query("AccessToken") String AccessToken
            , @Query("LoginDate") String LoginDate
    );

}
