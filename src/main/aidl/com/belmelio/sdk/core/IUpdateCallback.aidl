package com.belmelio.sdk.core;

interface IUpdateCallback {
    void latestVersion(int versionCode, String apkUrl);
    void onError(String error);
}
