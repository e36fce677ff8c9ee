package com.belmelio.sdk.core;

interface IRestCallback {
    void onSuccess(String result);
    void onError(String error);
}
