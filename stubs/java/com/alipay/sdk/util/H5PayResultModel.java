// Stand-in for Alipay's SDK (billing, not rebuilt): an unpaid H5 payment, which has no return url.
package com.alipay.sdk.util;

public class H5PayResultModel {
    private String returnUrl = "";

    public String getReturnUrl() {
        return returnUrl;
    }
}
