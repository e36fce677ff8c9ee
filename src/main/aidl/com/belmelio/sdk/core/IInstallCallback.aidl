package com.belmelio.sdk.core;

interface IInstallCallback {
    void onSuccess();
    void onError(String error);
}
