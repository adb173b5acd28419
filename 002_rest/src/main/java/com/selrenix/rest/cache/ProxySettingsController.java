/*
 * Keeps one process-wide proxy configuration: it is loaded from the preference store for the
 * client name under "ProxySettings", applied through ProxyConfig, and written back under the same
 * keys. The first call to getInstance(clientName) builds the only instance as an anonymous
 * subclass that returns that name. Every later caller must use getInstance() with no arguments.
 * The constructor loads the stored options, then either falls back to system proxies or applies
 * the manual ones.
 */
package com.selrenix.rest.cache;

import com.selrenix.rest.manager.PreferenceStore;
import com.selrenix.rest.util2.ProxyConfig;
import java.util.HashMap;

public abstract class ProxySettingsController {
    /**
     * Set once by getInstance(clientName) and never cleared, so a second named call always throws.
     */
    private static ProxySettingsController instance;

    /**
     * Replaced wholesale by loadConfig, setConfig or reset; nothing here copies it.
     */
    private ProxyConfig.ProxyOptions config;

    private ProxySettingsController() {
        config = loadConfig();
        // When manual is off, reset discards the loaded options and rebuilds them from system
        // proxies. Otherwise the stored manual proxies are pushed out right away.
        if (!getConfig().isManual()) reset();
        else applyProxy();
    }

    public static ProxySettingsController getInstance(final String clientName) {
        if (null == instance) {
            // The subclass supplies getClientName, which the constructor needs through loadConfig
            // before it returns.
            instance = new ProxySettingsController() {
                @Override
                String getClientName() {
                    return clientName;
                }
            };
            return instance;
        }
        // Any second call with a name ends here, even with the same name, so only one store
        // location is ever used.
        throw new UnsupportedOperationException("NetworkSettingsController Initialisation Conflict");
    }

    public static ProxySettingsController getInstance() {
        // Calling this before the named overload fails, because nothing has created the instance
        // yet.
        if (null == instance)
            throw new UnsupportedOperationException("NetworkSettingsController Initialisation Conflict");
        return instance;
    }

    public ProxyConfig.ProxyOptions getConfig() {
        return config;
    }

    public void setConfig(ProxyConfig.ProxyOptions config) {
        this.config = config;
    }

    abstract String getClientName();

    public void applyProxy() {
        // With manual on and useSystem set, the HTTP settings alone cover every protocol; with
        // useSystem off, HTTP, HTTPS and SOCKS are applied separately. With manual off, proxies
        // are restored only when ProxyConfig reports none enabled.
        if (getConfig().isManual()) {
            if (getConfig().isUseSystem()) ProxyConfig.applyProxyAll(getConfig().getHttpProxy());
            else ProxyConfig.applyProxies(getConfig().getHttpProxy(), getConfig().getHttpsProxy(), getConfig().getSocksProxy());
        } else if (!ProxyConfig.isProxyEnabled()) ProxyConfig.restoreProxies();
    }

    protected ProxyConfig.ProxyOptions loadConfig() {
        final PreferenceStore factory = PreferenceStore.getInstance(getClientName(), "ProxySettings");
        final HashMap<String, String> configMap = factory.getValues();
        final ProxyConfig.ProxyOptions proxyConfig = new ProxyConfig.ProxyOptions();

        // Each level is read only if the one above is on. A missing or unreadable "isOverwritten"
        // means not manual, and nothing else is read.
        proxyConfig.setManual(parseBoolean(configMap.get("isOverwritten"), false));
        if (proxyConfig.isManual()) {
            proxyConfig.setCustomProxies(parseBoolean(configMap.get("useProxy"), false));
            if (proxyConfig.isCustomProxies()) {
                proxyConfig.setHttpProxy(new ProxyConfig.ProxySettings(
                        configMap.get("httpHost"), configMap.get("httpPort"),
                        configMap.get("httpUserName"), configMap.get("httpPassword")));
                // Unlike the other flags, a missing or unreadable "useOne4All" defaults to true,
                // so HTTPS and SOCKS stay unset.
                proxyConfig.setUseSystem(parseBoolean(configMap.get("useOne4All"), true));
                if (!proxyConfig.isUseSystem()) {
                    proxyConfig.setHttpsProxy(new ProxyConfig.ProxySettings(
                            configMap.get("httpsHost"), configMap.get("httpsPort"),
                            configMap.get("httpsUserName"), configMap.get("httpsPassword")));
                    proxyConfig.setSocksProxy(new ProxyConfig.ProxySettings(
                            configMap.get("socketHost"), configMap.get("socketPort"),
                            configMap.get("socketUserName"), configMap.get("socketPassword")));
                }
            }
        }
        return proxyConfig;
    }

    public void saveConfig(ProxyConfig.ProxyOptions config) {
        final PreferenceStore factory = PreferenceStore.getInstance(getClientName(), "ProxySettings");
        // Starts from an empty map, so keys for disabled branches or null fields are simply absent
        // from what is handed to replaceValues.
        final HashMap<String, String> configMap = new HashMap<String, String>();

        configMap.put("isOverwritten", booleanToString(config.isManual()));

        if (config.isManual()) {
            configMap.put("useProxy", booleanToString(config.isCustomProxies()));
            if (config.isCustomProxies()) {
                if (config.getHttpProxy().getHost() != null)
                    configMap.put("httpHost", config.getHttpProxy().getHost());
                if (config.getHttpProxy().getPort() != null)
                    configMap.put("httpPort", config.getHttpProxy().getPort());
                if (config.getHttpProxy().getUserName() != null)
                    configMap.put("httpUserName", config.getHttpProxy().getUserName());
                if (config.getHttpProxy().getPassword() != null)
                    configMap.put("httpPassword", config.getHttpProxy().getPassword());

                // Mirrors loadConfig: the HTTPS and SOCKS keys are written only when useSystem is
                // false, matching when they are read back.
                configMap.put("useOne4All", booleanToString(config.isUseSystem()));
                if (!config.isUseSystem()) {
                    if (config.getHttpsProxy().getHost() != null)
                        configMap.put("httpsHost", config.getHttpsProxy().getHost());
                    if (config.getHttpsProxy().getPort() != null)
                        configMap.put("httpsPort", config.getHttpsProxy().getPort());
                    if (config.getHttpsProxy().getUserName() != null)
                        configMap.put("httpsUserName", config.getHttpsProxy().getUserName());
                    if (config.getHttpsProxy().getPassword() != null)
                        configMap.put("httpsPassword", config.getHttpsProxy().getPassword());

                    if (config.getSocksProxy().getHost() != null)
                        configMap.put("socketHost", config.getSocksProxy().getHost());
                    if (config.getSocksProxy().getPort() != null)
                        configMap.put("socketPort", config.getSocksProxy().getPort());
                    if (config.getSocksProxy().getUserName() != null)
                        configMap.put("socketUserName", config.getSocksProxy().getUserName());
                    if (config.getSocksProxy().getPassword() != null)
                        configMap.put("socketPassword", config.getSocksProxy().getPassword());
                }
            }
        }
        factory.replaceValues(configMap);
    }

    private static String booleanToString(boolean booleanValue) {
        return booleanValue ? "true" : "false";
    }

    /**
     * Case-insensitive. For example, "TRUE" gives true, while null or "yes" gives defaultValue.
     */
    private static boolean parseBoolean(String string, boolean defaultValue) {
        if (string == null) return defaultValue;
        if (string.equalsIgnoreCase("true")) return true;
        if (string.equalsIgnoreCase("false")) return false;
        return defaultValue;
    }

    public void reset() {
        // Starts from fresh options, so manual and the other flags are left at the ProxyOptions
        // defaults.
        config = new ProxyConfig.ProxyOptions();
        ProxyConfig.restoreProxies();
        config.setHttpProxy(ProxyConfig.systemHttpProxy());
        config.setHttpsProxy(ProxyConfig.systemHttpsProxy());
        config.setSocksProxy(ProxyConfig.systemSocksProxy());
        // The custom-proxies flag is true if any of the three system proxies is non-null. For
        // example, with only a system SOCKS proxy, the flag is true.
        if (config.getHttpProxy() == null && config.getHttpsProxy() == null && config.getSocksProxy() == null)
            config.setCustomProxies(false);
        else config.setCustomProxies(true);
    }
}
