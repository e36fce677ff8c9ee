/*
 * Lazily created singleton connection that binds the core service under the local service name;
 * all other behaviour comes from CoreConnectionBase.
 */
package com.belmelio.sdk.core;

final class CoreConnectionLocal extends CoreConnectionBase {

    private static CoreConnectionLocal sInstance;

    static CoreConnectionLocal getInstance() {
        if (sInstance == null)
            sInstance = new CoreConnectionLocal();
        return sInstance;
    }

    @Override
    protected String getCoreServiceName() {
        return "com.belmelio.sdk.core.AirFoxMobileCoreLocal";
    }
}
