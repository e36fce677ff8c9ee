package com.belmelio.sdk.core;

interface IConfigurationCallback {
    void onSuccess(String configuration);
    void onError(String error);
}
