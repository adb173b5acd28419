/*
 * Controls the JVM's proxy setup through the standard system properties (http and https proxyHost
 * and proxyPort, socksProxyHost and socksProxyPort, java.net.socks.username and password,
 * java.net.useSystemProxies) and the default Authenticator. Loading the class turns system proxy
 * use on and records any proxies the properties already name. The apply methods store overrides
 * and write them out, disableProxies clears everything, and restoreProxies writes the recorded
 * proxies back. Every path ends in applySettings, which sets or clears each property for the three
 * proxy kinds and then logs what the default ProxySelector picks for the server. All state is
 * static and shared by the whole process.
 */
package com.selrenix.rest.util2;

import com.selrenix.rest.manager.ServerManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ProxyConfig {
     
    /**
     * True whenever system proxy use is off; it is set by disableProxies and by every apply
     * method, and cleared only by restoreProxies.
     */
    private static boolean disabled = false;

    /**
     * Overrides stored by the apply methods; while one is non-null, the matching systemXProxy
     * method returns it.
     */
    private static ProxySettings httpSettings;
    private static ProxySettings httpsSettings;
    private static ProxySettings socksSettings;
    
    /**
     * Snapshots taken at class load and used by restoreProxies.
     */
    private static ProxySettings systemHttp;
    private static ProxySettings systemHttps;
    private static ProxySettings systemSocks;
    
    static {
        // The snapshots read only the explicit host properties, so each holds null for any kind
        // that has no host set.
        System.setProperty("java.net.useSystemProxies", "true");
        systemHttp = systemHttpProxy();
        systemHttps = systemHttpsProxy();
        systemSocks = systemSocksProxy();
    }

    public static void reset() {
    }

    public static ProxySettings systemHttpProxy() {
        // Lookup order: the stored override first, then null when disabled, then a new enabled
        // ProxySettings built from http.proxyHost and http.proxyPort if the host is non-empty. The
        // port may be null.
        if (httpSettings != null) {
            return httpSettings;
        }
        if (disabled) {
            return null;
        }
        if (System.getProperty("http.proxyHost") != null && !System.getProperty("http.proxyHost").equalsIgnoreCase("")) {
            return new ProxySettings(System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")).setEnabled(true);
        }
        return null;
    }
    
    /**
     * Same lookup order as systemHttpProxy, using the https properties.
     */
    public static ProxySettings systemHttpsProxy() {
        if (httpsSettings != null) {
            return httpsSettings;
        }
        if (disabled) {
            return null;
        }
        if (System.getProperty("https.proxyHost") != null && !System.getProperty("https.proxyHost").equalsIgnoreCase("")) {
            return new ProxySettings(System.getProperty("https.proxyHost"), System.getProperty("https.proxyPort")).setEnabled(true);
        }
        return null;
    }
    
    public static ProxySettings systemSocksProxy() {
        if (socksSettings != null) {
            return socksSettings;
        }
        if (disabled) {
            return null;
        }
        if (System.getProperty("socksProxyHost") != null && !System.getProperty("socksProxyHost").equalsIgnoreCase("")) {
            // Credentials are taken only when a non-empty username is set; the password may still
            // be null, and then hasCredentials later returns false.
            if (System.getProperty("java.net.socks.username") != null
                    && !System.getProperty("java.net.socks.username").equalsIgnoreCase("")) {
                return new ProxySettings(System.getProperty("socksProxyHost"),
                        System.getProperty("socksProxyPort"), System.getProperty("java.net.socks.username"),
                        System.getProperty("java.net.socks.password")).setEnabled(true);
            } else {
                return new ProxySettings(System.getProperty("socksProxyHost"), System.getProperty("socksProxyPort")).setEnabled(true);
            }
        }
        return null;
    }
    
    public static void disableProxies() {     
        // disabled is set first so that applySettings turns java.net.useSystemProxies off. The
        // null arguments clear every host, port and SOCKS credential property and the default
        // Authenticator.
        disabled = true;
        applySettings(null, null, null);
    }
    
    public static boolean isProxyEnabled() {
        // Also false after applyProxy, applyProxyAll or applyProxies, because each of them sets
        // disabled.
        return !disabled;
    }
    
    public static void restoreProxies(){
        // disabled is cleared before applySettings so that useSystemProxies goes back to true. The
        // overrides are dropped after writing, which does not change what is written, because
        // applySettings uses only its arguments.
        disabled = false;
        applySettings(systemHttp, systemHttps, systemSocks);
        httpSettings = null;
        httpsSettings = null;
        socksSettings = null;
    }
    
    public static void applyProxy(ProxySettings settings) {
        httpSettings = settings;
        httpsSettings = settings;
        // disabled is set before systemSocksProxy is called, so the SOCKS argument is the stored
        // socksSettings if there is one and null otherwise. For example, after applyProxy with no
        // earlier SOCKS override, the SOCKS properties are cleared.
        disabled = true;

        applySettings(httpSettings, httpsSettings, systemSocksProxy());
    }

    /**
     * The same settings object, credentials included, is used for all three kinds.
     */
    public static void applyProxyAll(ProxySettings settings) {
        httpSettings = settings;
        httpsSettings = settings;
        socksSettings = settings;
        disabled = true;

        applySettings(httpSettings, httpsSettings, socksSettings);
    }

    /**
     * The parameters shadow the static fields, hence the class-qualified assignments.
     */
    public static void applyProxies(ProxySettings httpSettings, ProxySettings httpsSettings, ProxySettings socketSettings) {
        ProxyConfig.httpSettings = httpSettings;
        ProxyConfig.httpsSettings = httpsSettings;
        ProxyConfig.socksSettings = socketSettings;
        disabled = true;
        applySettings(ProxyConfig.httpSettings, ProxyConfig.httpsSettings, socksSettings);
    }

    /**
     * Any of the settings may be null; a null setting clears its properties.
     */
    private static void applySettings(ProxySettings httpProxy, ProxySettings httpsProxy, ProxySettings socketProxy) {
        // useSystemProxies follows the disabled flag, not the arguments.
        if (disabled) {
            System.setProperty("java.net.useSystemProxies", "false");
        } else {
            System.setProperty("java.net.useSystemProxies", "true");
        }

        // A non-null setting needs a non-null host, since System.setProperty rejects null values;
        // a null port clears the port property instead.
        if (httpsProxy != null) {
            System.setProperty("https.proxyHost", httpsProxy.getHost());
            setOrClearProperty("https.proxyPort", httpsProxy.getPort());
        } else {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // The http branch sets or clears the default Authenticator, and the SOCKS branch below may
        // replace it. Example: if both http and SOCKS carry credentials, the SOCKS ones stay
        // installed; if SOCKS has none, the http authenticator remains.
        if (httpProxy != null) {
            System.setProperty("http.proxyHost", httpProxy.getHost());
            setOrClearProperty("http.proxyPort", httpProxy.getPort());
            if (httpProxy.hasCredentials()) {
                Base64.getEncoder().encodeToString(new String(httpProxy.getUserName() + ":" + httpProxy.getPassword()).getBytes());
                Authenticator.setDefault(new ProxyAuthenticator(httpProxy.getUserName(), httpProxy.getPassword()));
            } else {
                Authenticator.setDefault(null);
            }
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            Authenticator.setDefault(null);
        }
        if (socketProxy != null) {
            System.setProperty("socksProxyHost", socketProxy.getHost());
            setOrClearProperty("socksProxyPort", socketProxy.getPort());
            if (socketProxy.hasCredentials()) {
                // SOCKS credentials go into both the properties and the Authenticator. Without
                // credentials, earlier ones are cleared.
                System.setProperty("java.net.socks.username", socketProxy.getUserName());
                System.setProperty("java.net.socks.password", socketProxy.getPassword());
                Authenticator.setDefault(new ProxyAuthenticator(socketProxy.getUserName(), socketProxy.getPassword()));
            } else {
                System.clearProperty("java.net.socks.username");
                System.clearProperty("java.net.socks.password");
            }
        } else {
            System.clearProperty("socksProxyHost");
            System.clearProperty("socksProxyPort");
            System.clearProperty("java.net.socks.username");
            System.clearProperty("java.net.socks.password");
        }
        // Logs the proxies now chosen for the server URL.
        logSystemProxies();
    }

    /**
     * Needed because System.setProperty throws on a null value.
     */
    private static void setOrClearProperty(String key, String value) {
        if (value != null) {
            System.setProperty(key, value);
        } else {
            System.clearProperty(key);
        }
    }
    
    /**
     * Answers proxy authentication requests with the same credentials.
     */
    public static class ProxyAuthenticator extends Authenticator {

        private PasswordAuthentication credentials;

        /**
         * Only constructed inside ProxyConfig; a null password becomes an empty char array.
         */
        private ProxyAuthenticator(String user, String password) {
            this.credentials = new PasswordAuthentication(user, (password == null) ? new char[0] : password.toCharArray());
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            // Answers proxy requests and any request whose protocol is SOCKS5; every other
            // authentication request gets null, so server logins do not receive the proxy
            // credentials.
            if (getRequestorType() != Authenticator.RequestorType.PROXY
                    && !"SOCKS5".equals(getRequestingProtocol())) {
                return null;
            }
            return credentials;
        }
    }
    
    /**
     * Mutable holder for one proxy. The port stays a string and is written to the properties as it
     * is. enabled starts false, and setEnabled returns this so it can be chained, as the
     * systemXProxy methods do.
     */
    public static class ProxySettings {
        public String host;
        public String port;
        public String userName;
        public String password;
        public boolean enabled = false;

        public ProxySettings(String argHost, String argPort) {
            this.host = argHost;
            this.port = argPort;
        }

        public ProxySettings(String argHost, String argPort, String argUserName, String argPassword) {
            this.host = argHost;
            this.port = argPort;
            this.userName = argUserName;
            this.password = argPassword;
        }
        
        public void setHost(String h) {
            this.host = h;
        }

        public void setPort(String p) {
            this.port = p;
        }

        public void setUserName(String u) {
            this.userName = u;
        }

        public void setPassword(String pa) {
            this.password = pa;
        }

        public ProxySettings setEnabled(boolean is) {
            enabled = is;
            return this;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getHost() {
            return host;
        }

        public String getPort() {
            return port;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
        
        /**
         * Both the name and the password must be non-null; empty strings still count.
         */
        public boolean hasCredentials(){
            return userName != null && password != null;
        }
    }
    
    /**
     * Plain holder of proxy choices: manual and customProxies start false, useSystem starts true.
     */
    public static class ProxyOptions {

        private boolean manual = false;
        private boolean useSystem = true;
        private boolean customProxies = false;
        private ProxySettings httpProxy;
        private ProxySettings httpsProxy;
        private ProxySettings socksProxy;

        public ProxyOptions() {

        }

        public boolean isManual() {
            return manual;
        }

        public boolean isUseSystem() {
            return useSystem;
        }

        public boolean isCustomProxies() {
            return customProxies;
        }

        public ProxySettings getHttpProxy() {
            return httpProxy;
        }

        public ProxySettings getHttpsProxy() {
            return httpsProxy;
        }

        public ProxySettings getSocksProxy() {
            return socksProxy;
        }

        public void setManual(boolean o) {
            manual = o;
        }

        public void setUseSystem(boolean o) {
            useSystem = o;
        }

        /**
         * Turning custom proxies off drops all three settings; turning them on creates an empty
         * http setting and keeps any existing https and SOCKS settings.
         */
        public void setCustomProxies(boolean t) {
            customProxies = t;
            if (!t) {
                httpProxy = null;
                httpsProxy = null;
                socksProxy = null;
            } else {
                httpProxy = new ProxySettings("", "");
            }
        }

        public void setHttpProxy(ProxySettings set) {
            httpProxy = set;
        }

        public void setHttpsProxy(ProxySettings set) {
            httpsProxy = set;
        }

        public void setSocksProxy(ProxySettings set) {
            socksProxy = set;
        }
    }

    /**
     * Asks the default ProxySelector which proxies it would use for https on the server's
     * authority, and prints each one's type and address. A direct entry has no address and prints
     * "No Proxy". A malformed server URL is logged.
     */
    public static void logSystemProxies() {
        List l;
        try {
            l = ProxySelector.getDefault().select(
                    new URI("https://" + new URI(ServerManager.getServerUrl()).getAuthority() + "/"));
            for (Iterator iter = l.iterator(); iter.hasNext();) {
                Proxy proxy = (Proxy) iter.next();
                System.out.println("proxy hostname : " + proxy.type());
                InetSocketAddress addr = (InetSocketAddress) proxy.address();
                if (addr == null) {
                    System.out.println("No Proxy");
                }
                else {
                    System.out.println("proxy hostname : " + addr.getHostName());
                    System.out.println("proxy port : " + addr.getPort());
                }
            }
        } catch (URISyntaxException ex) {
            Logger.getLogger(ProxyConfig.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Opens a test connection and prints the response.
     */
    public static void testConnection(String[] args) {
        try {

            // Requests the server root with mode=https on the same authority that logSystemProxies
            // checks, opened with the proxy settings in force at that moment.
            URL oracle = new URL("https://" + new URI(ServerManager.getServerUrl()).getAuthority() + "/?mode=https");
            HttpsURLConnection yc = (HttpsURLConnection) oracle.openConnection();
                    // The verifier only prints the host and then delegates, so the outcome is that
                    // of the default hostname verifier.
                    yc.setHostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String string, SSLSession ssls) {
                System.out.print("\n Verify" + string);
               return HttpsURLConnection.getDefaultHostnameVerifier().verify(string, ssls); 
            }
        });
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(yc.getInputStream()));
            // Prints the response body line by line. The reader is closed even if reading fails,
            // and any exception is printed rather than thrown.
            try {
            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                System.out.println(inputLine);
            }
            } finally {
                in.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    
    
}
