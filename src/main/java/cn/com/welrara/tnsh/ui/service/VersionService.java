/*
 * Retrofit GET whose absolute URL overrides the client's base URL, returning a result wrapper
 * around a version model.
 */
package cn.com.welrara.tnsh.ui.service;

import cn.com.welrara.tnsh.ui.entity.HttpResult;
import cn.com.welrara.tnsh.util.VersionModel;

import retrofit2.Call;
import retrofit2.http.GET;

public interface VersionService {
    @GET("http://www.appserver.example:8080/xmkj/appcan/version!getNewestVersion.action")
    Call<HttpResult<VersionModel>> checkUpdate();
}
