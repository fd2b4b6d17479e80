/*
 * Retrofit multipart POST that uploads named request-body parts to the repair-order image action
 * and expects a result wrapping a list of strings.
 */
package cn.com.welrara.tnsh.ui.service;

import cn.com.welrara.tnsh.ui.entity.HttpResult;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface MultiImageService {
    @Multipart
    @POST("repairsOrder!uploadImages.action")
    Call<HttpResult<List<String>>> uploadImage(@PartMap Map<String, RequestBody> files);
}
