/*
 * Gson fills code, message and data from the server's JSON; only data has a getter.
 */
package cn.com.welrara.tnsh.ui.entity;

/**
 * 服务端返回结果
 */
public class HttpResult<T> {
    private int code;
    private String message;
    private T data;

    public T getData() {
        return data;
    }
}
