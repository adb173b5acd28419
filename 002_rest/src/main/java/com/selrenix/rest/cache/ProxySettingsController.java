package com.selrenix.rest.cache;

import com.selrenix.rest.manager.ClientFactory;
import java.util.HashMap;

public abstract class ProxySettingsController {
    private static ProxySettingsController instance;

    private ProxyUtils.ProxyConfig config;

    /**
     * Runs during construction, so getClientName must already return the name when loadConfig
     * calls it.
     */
    private ProxySettingsController() {
        config = loadConfig();
        // When no stored override exists, reset replaces the loaded config with system defaults
        // instead of applying it.
        if (!getConfig().isOverwritten()) reset();
        else applyProxy();
    }

    /**
     * Succeeds only on the first call. Any later call throws, even with the same client name.
     */
    public static ProxySettingsController getInstance(final String clientName) {
        if (null == instance) {
            instance = new ProxySettingsController() {
                @Override
                String getClientName() {
                    return clientName;
                }
            };
            return instance;
        }
        throw new UnsupportedOperationException("NetworkSettingsController Initialisation Conflict");
    }

    /**
     * Throws until the named overload has created the instance.
     */
    public static ProxySettingsController getInstance() {
        if (null == instance)
            throw new UnsupportedOperationException("NetworkSettingsController Initialisation Conflict");
        return instance;
    }

    public ProxyUtils.ProxyConfig getConfig() {
        return config;
    }

    public void setConfig(ProxyUtils.ProxyConfig config) {
        this.config = config;
    }

    abstract String getClientName();

    public void applyProxy() {
        if (getConfig().isOverwritten()) {
            // With one-for-all, the HTTP address is used for every protocol, and the HTTPS and
            // socket entries are ignored.
            if (getConfig().isUseOne4All()) ProxyUtils.setProxy(getConfig().getHttpProxy());
            else ProxyUtils.setProxy(getConfig().getHttpProxy(), getConfig().getHttpsProxy(), getConfig().getSocketProxy());
        } else if (!ProxyUtils.isProxyEnabled()) ProxyUtils.clearProxy();
    }

    protected ProxyUtils.ProxyConfig loadConfig() {
        final ClientFactory factory = ClientFactory.create(getClientName(), "ProxySettings");
        final HashMap<String, String> configMap = factory.load();
        final ProxyUtils.ProxyConfig proxyConfig = new ProxyUtils.ProxyConfig();

        // Nested keys are read only under their enabling flag, so stale entries below a false flag
        // are ignored.
        proxyConfig.setOverwritten(parseBoolean(configMap.get("isOverwritten"), false));
        if (proxyConfig.isOverwritten()) {
            proxyConfig.setUseProxy(parseBoolean(configMap.get("useProxy"), false));
            if (proxyConfig.isUseProxy()) {
                proxyConfig.setHttpProxy(new ProxyUtils.ProxyAddress(
                        configMap.get("httpHost"), configMap.get("httpPort"),
                        configMap.get("httpUserName"), configMap.get("httpPassword")));
                // Unlike the other flags, useOne4All defaults to true when it is missing or
                // unparseable.
                proxyConfig.setUseOne4All(parseBoolean(configMap.get("useOne4All"), true));
                if (!proxyConfig.isUseOne4All()) {
                    proxyConfig.setHttpsProxy(new ProxyUtils.ProxyAddress(
                            configMap.get("httpsHost"), configMap.get("httpsPort"),
                            configMap.get("httpsUserName"), configMap.get("httpsPassword")));
                    proxyConfig.setSocketProxy(new ProxyUtils.ProxyAddress(
                            configMap.get("socketHost"), configMap.get("socketPort"),
                            configMap.get("socketUserName"), configMap.get("socketPassword")));
                }
            }
        }
        return proxyConfig;
    }

    /**
     * Writes storage only. The in-memory config and the active proxy are unchanged until setConfig
     * and applyProxy are called.
     */
    public void saveConfig(ProxyUtils.ProxyConfig config) {
        final ClientFactory factory = ClientFactory.create(getClientName(), "ProxySettings");
        final HashMap<String, String> configMap = new HashMap<String, String>();

        configMap.put("isOverwritten", booleanToString(config.isOverwritten()));

        if (config.isOverwritten()) {
            configMap.put("useProxy", booleanToString(config.isUseProxy()));
            if (config.isUseProxy()) {
                // Null fields are omitted, so loadConfig gets them back as null from the map.
                if (config.getHttpProxy().getHost() != null)
                    configMap.put("httpHost", config.getHttpProxy().getHost());
                if (config.getHttpProxy().getPort() != null)
                    configMap.put("httpPort", config.getHttpProxy().getPort());
                if (config.getHttpProxy().getUserName() != null)
                    configMap.put("httpUserName", config.getHttpProxy().getUserName());
                if (config.getHttpProxy().getPassword() != null)
                    configMap.put("httpPassword", config.getHttpProxy().getPassword());

                configMap.put("useOne4All", booleanToString(config.isUseOne4All()));
                if (!config.isUseOne4All()) {
                    if (config.getHttpsProxy().getHost() != null)
                        configMap.put("httpsHost", config.getHttpsProxy().getHost());
                    if (config.getHttpsProxy().getPort() != null)
                        configMap.put("httpsPort", config.getHttpsProxy().getPort());
                    if (config.getHttpsProxy().getUserName() != null)
                        configMap.put("httpsUserName", config.getHttpsProxy().getUserName());
                    if (config.getHttpsProxy().getPassword() != null)
                        configMap.put("httpsPassword", config.getHttpsProxy().getPassword());

                    if (config.getSocketProxy().getHost() != null)
                        configMap.put("socketHost", config.getSocketProxy().getHost());
                    if (config.getSocketProxy().getPort() != null)
                        configMap.put("socketPort", config.getSocketProxy().getPort());
                    if (config.getSocketProxy().getUserName() != null)
                        configMap.put("socketUserName", config.getSocketProxy().getUserName());
                    if (config.getSocketProxy().getPassword() != null)
                        configMap.put("socketPassword", config.getSocketProxy().getPassword());
                }
            }
        }
        factory.save(configMap);
    }

    private static String booleanToString(boolean booleanValue) {
        return booleanValue ? "true" : "false";
    }

    /**
     * Matching ignores case. Any other text, such as "yes" or "1", yields the default.
     */
    private static boolean parseBoolean(String string, boolean defaultValue) {
        if (string == null) return defaultValue;
        if (string.equalsIgnoreCase("true")) return true;
        if (string.equalsIgnoreCase("false")) return false;
        return defaultValue;
    }

    public void reset() {
        config = new ProxyUtils.ProxyConfig();
        ProxyUtils.clearProxy();
        config.setHttpProxy(ProxyUtils.defaultProxy());
        config.setHttpsProxy(ProxyUtils.defaultHttpsProxy());
        config.setSocketProxy(ProxyUtils.defaultSocketProxy());
        // useProxy is true when at least one default proxy exists.
        if (config.getHttpProxy() == null && config.getHttpsProxy() == null && config.getSocketProxy() == null)
            config.setUseProxy(false);
        else config.setUseProxy(true);
    }
}
