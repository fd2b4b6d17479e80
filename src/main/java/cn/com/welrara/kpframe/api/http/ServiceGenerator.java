/*
 * Builds one Retrofit instance when the class loads, with the base URL from APIConstants and Gson
 * for bodies, and shares it across every service it creates. Its callback executor posts each
 * callback to the main looper, so enqueued calls can update views directly.
 */
package cn.com.welrara.kpframe.api.http;

import android.os.Handler;
import android.os.Looper;

import cn.com.welrara.tnsh.app.APIConstants;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(APIConstants.REQUEST_URL)
            .addConverterFactory(GsonConverterFactory.create())
            // 回调在主线程执行
            .callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    // A new Handler on the main looper per callback; posting queues the callback
                    // behind pending main-thread work instead of running it inline.
                    new Handler(Looper.getMainLooper()).post(command);
                }
            })
            .build();

    /**
     * Returns Retrofit's proxy for the interface; every proxy shares the one base URL, converter
     * and main-thread executor.
     */
    public static <S> S createSerivce(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
