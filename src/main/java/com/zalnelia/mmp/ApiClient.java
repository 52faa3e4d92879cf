package com.zalnelia.mmp;

/**
 * The shared REST client and the gateway base URL that it was built for.
 */
public final class ApiClient {

    public static String baseUrl;
    public static RestClient restClient;

    private ApiClient() {
    }
}
