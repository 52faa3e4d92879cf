package com.zalnelia.mmp;

/**
 * The runtime platform and the main-thread callback executor that every REST client shares.
 */
public final class PlatformHolder {

    public static final RuntimePlatform platform = new RuntimePlatform();
    public static final CallbackExecutor callbackExecutor = new CallbackExecutor();

    private PlatformHolder() {
    }
}
