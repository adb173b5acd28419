/*
 * Keeps one process-wide proxy configuration, created once by create and fetched afterwards by
 * getInstance; calling getInstance before create, or create a second time, throws. At construction
 * the stored options for the program name are loaded, then either applied to ProxyConfig or
 * replaced by the system proxies. loadSettings and saveSettings map ProxyOptions to and from
 * string pairs in the "ProxySettings" PreferenceStore node. The settings field is shared by every
 * method, and setSettings replaces it without saving or applying it.
 */
package com.selrenix.rest.util2;

import com.selrenix.rest.manager.PreferenceStore;
import com.selrenix.rest.util2.ProxyConfig.ProxyOptions;
import com.selrenix.rest.util2.ProxyConfig.ProxySettings;

import java.util.HashMap;

public abstract class NetworkSettingsController {
  private ProxyOptions settings;

  private static NetworkSettingsController instance = null;

  /**
   * loadSettings runs here, so getProgramName is called while the object is still being
   * constructed. When the stored options are not manual, loadDefaults discards them and nothing is
   * applied.
   */
  private NetworkSettingsController() {
    this.settings = loadSettings();
    if (!getSettings().isManual()) {
      loadDefaults();
    } else {
      applySettings();
    }
  }

  /**
   * The captured progName chooses the preference node. A second call throws even with the same
   * name, so the program name cannot change after the first call.
   */
  public static NetworkSettingsController create(final String progName) {
    if (instance == null) {
      instance = new NetworkSettingsController() {
        @Override
        String getProgramName() {
          return progName;
        }
      };
      return instance;
    } else {
      throw new UnsupportedOperationException("NetworkSettingsController Initialisation Conflict");
    }
  }

  public static NetworkSettingsController getInstance() {
    if (instance == null) {
      throw new UnsupportedOperationException("NetworkSettingsController Initialisation Conflict");
    }
    return instance;
  }

  public ProxyOptions getSettings() {
    return settings;
  }

  public void setSettings(ProxyOptions settings) {
    this.settings = settings;
  }

  abstract String getProgramName();

  /**
   * In manual mode with useSystem set, only the HTTP proxy is passed to applyProxyAll; otherwise
   * the three proxies are passed separately. In automatic mode restoreProxies runs only when
   * ProxyConfig reports that no proxy is enabled.
   */
  public void applySettings() {
    if (this.getSettings().isManual()) {
      if (this.getSettings().isUseSystem()) {
        ProxyConfig.applyProxyAll(this.getSettings().getHttpProxy());
      } else {
        ProxyConfig.applyProxies(this.getSettings().getHttpProxy(), this.getSettings().getHttpsProxy(), this.getSettings().getSocksProxy());
      }
    } else {
      if (!ProxyConfig.isProxyEnabled()) {
        ProxyConfig.restoreProxies();
      }
    }
  }


  @SuppressWarnings("boxing")
  protected ProxyOptions loadSettings() {
    final PreferenceStore prefs = PreferenceStore.getInstance(getProgramName(), "ProxySettings");
    final HashMap<String, String> values = prefs.getValues();
    final ProxyOptions res = new ProxyOptions();
    res.setManual(parseBoolOrDefault(values.get("isOverwritten"), false));
    if (res.isManual()) {
      res.setCustomProxies(parseBoolOrDefault(values.get("useProxy"), false));
      if (res.isCustomProxies()) {
        res.setHttpProxy(new ProxySettings(values.get("httpHost"), values.get("httpPort"), values.get("httpUserName"), values.get("httpPassword")));
        res.setUseSystem(parseBoolOrDefault(values.get("useOne4All"), true));
        if (!res.isUseSystem()) {
          res.setHttpsProxy(new ProxySettings(values.get("httpsHost"), values.get("httpsPort"), values.get("httpsUserName"), values.get("httpsPassword")));
          res.setSocksProxy(new ProxySettings(values.get("socketHost"), values.get("socketPort"), values.get("socketUserName"), values.get("socketPassword")));
        }
      }
    }
    return res;
  }

  /**
   * Writes the same key layout that loadSettings reads and skips null fields, so they read back as
   * absent. replaceValues swaps the whole set, so keys under a false flag are dropped. The
   * settings field is neither updated nor applied here.
   */
  public void saveSettings(final ProxyOptions val) {
    final PreferenceStore prefs = PreferenceStore.getInstance(getProgramName(), "ProxySettings");
    final HashMap<String, String> values = new HashMap<>();
    values.put("isOverwritten", toBoolString(val.isManual()));
    if (val.isManual()) {
      values.put("useProxy", toBoolString(val.isCustomProxies()));
      if (val.isCustomProxies()) {
        if (val.getHttpProxy().getHost() != null) {
          values.put("httpHost", val.getHttpProxy().getHost());
        }
        if (val.getHttpProxy().getPort() != null) {
          values.put("httpPort", val.getHttpProxy().getPort());
        }
        if (val.getHttpProxy().getUserName() != null) {
          values.put("httpUserName", val.getHttpProxy().getUserName());
        }
        if (val.getHttpProxy().getPassword() != null) {
          values.put("httpPassword", val.getHttpProxy().getPassword());
        }
        values.put("useOne4All", toBoolString(val.isUseSystem()));
        if (!val.isUseSystem()) {
          if (val.getHttpsProxy().getHost() != null) {
            values.put("httpsHost", val.getHttpsProxy().getHost());
          }
          if (val.getHttpsProxy().getPort() != null) {
            values.put("httpsPort", val.getHttpsProxy().getPort());
          }
          if (val.getHttpsProxy().getUserName() != null) {
            values.put("httpsUserName", val.getHttpsProxy().getUserName());
          }
          if (val.getHttpsProxy().getPassword() != null) {
            values.put("httpsPassword", val.getHttpsProxy().getPassword());
          }
          if (val.getSocksProxy().getHost() != null) {
            values.put("socketHost", val.getSocksProxy().getHost());
          }
          if (val.getSocksProxy().getPort() != null) {
            values.put("socketPort", val.getSocksProxy().getPort());
          }
          if (val.getSocksProxy().getUserName() != null) {
            values.put("socketUserName", val.getSocksProxy().getUserName());
          }
          if (val.getSocksProxy().getPassword() != null) {
            values.put("socketPassword", val.getSocksProxy().getPassword());
          }
        }
      }
    }
    prefs.replaceValues(values);
  }

  private static String toBoolString(final boolean val) {
    if (val) {
      return "true";
    }
    return "false";
  }

  /**
   * The comparison ignores case, and any other text, such as "yes", yields the default.
   */
  private static boolean parseBoolOrDefault(final String val, final boolean defaultv) {
    if (val == null) {
      return defaultv;
    }
    if (val.equalsIgnoreCase("true")) {
      return true;
    }
    if (val.equalsIgnoreCase("false")) {
      return false;
    }
    return defaultv;
  }

  /**
   * restoreProxies runs before the system proxies are read, so those reads see the restored
   * values. customProxies becomes true when at least one of the three system proxies is non-null.
   */
  public void loadDefaults() {
    settings = new ProxyOptions();
    ProxyConfig.restoreProxies();
    settings.setHttpProxy(ProxyConfig.systemHttpProxy());
    settings.setHttpsProxy(ProxyConfig.systemHttpsProxy());
    settings.setSocksProxy(ProxyConfig.systemSocksProxy());
    if (settings.getHttpProxy() == null && settings.getHttpsProxy() == null && settings.getSocksProxy() == null) {
      settings.setCustomProxies(false);
    } else {
      settings.setCustomProxies(true);
    }
  }


}
