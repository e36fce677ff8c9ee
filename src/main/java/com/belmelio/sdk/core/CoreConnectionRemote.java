/*
 * Lazily created singleton connection that binds the core service under the remote service name;
 * all other behaviour is inherited from CoreConnectionBase.
 */
package com.belmelio.sdk.core;

final class CoreConnectionRemote extends CoreConnectionBase {

    private static CoreConnectionRemote sInstance;

    static CoreConnectionRemote getInstance() {
        if (sInstance == null)
            sInstance = new CoreConnectionRemote();
        return sInstance;
    }

    @Override
    protected String getCoreServiceName() {
        return "com.belmelio.sdk.core.AirFoxMobileCoreRemote";
    }
}
