package com.obterex.sdk;

/**
 * Passed to module apis called through ObterexSdk.callApi(apiName, payload, callback).
 */
public interface ObterexCallback {
    void onError(ObterexError error);
}
