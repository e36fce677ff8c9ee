package com.belmelio.sdk.core;

interface ISubscriptionCallback {
    void onCompleted(String result, boolean isNewSubscriber);
    void onError(String errorMessage);
}
