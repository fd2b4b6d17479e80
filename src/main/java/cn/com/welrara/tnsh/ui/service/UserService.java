/*
 * Retrofit form-encoded POST that sends the mobile and password fields to the login action and
 * returns an untyped result wrapper.
 */
package cn.com.welrara.tnsh.ui.service;

import cn.com.welrara.tnsh.ui.entity.HttpResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserService {
    @FormUrlEncoded
    @POST("userAccount!userLogin.action")
    Call<HttpResult> login(@Field("mobile") String name, @Field("password") String passwd);
}
