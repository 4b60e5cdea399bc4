package com.obterex.sdk.utils;

import java.util.Map;

/**
 * Settings given at install: the environment from the custom settings, and the config server
 * address from the JVM system property obterex.config.server.
 */
public class RuntimeConstantsUtils {

    private static final String CONFIG_SERVER_PROPERTY = "obterex.config.server";
    private static final String ENVIRONMENT_KEY = "environment";

    private static volatile String environment;
    private static volatile String configServer;

    public static void update(Map<String, String> customSettings) {
        environment = customSettings == null ? null : customSettings.get(ENVIRONMENT_KEY);

        String server = System.getProperty(CONFIG_SERVER_PROPERTY);
        // A trailing slash is dropped so that paths can be appended as they are.
        while (server != null && server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        configServer = (server == null || server.length() == 0) ? null : server;
    }

    public static String getEnvironment() {
        return environment;
    }

    /**
     * The config server's base URL without a trailing slash, or null when none is set.
     */
    public static String getConfigServer() {
        return configServer;
    }
}
