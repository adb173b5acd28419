/*
 * Routes the JVM's networking through HTTP, HTTPS and SOCKS proxies by writing the standard
 * java.net system properties and installing a default Authenticator. When the class loads, it
 * records any proxy properties already set as the system defaults. The set methods store explicit
 * proxies in static fields, and restoreDefaults writes the recorded ones back. Every change goes
 * through applyProxies, which sets or clears each property group and then prints what
 * ProxySelector picks for the server URL from ServerManager. All state is static and JVM-wide, so
 * the last call applies to every connection opened afterwards.
 */
package com.selrenix.rest.proxy;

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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ProxyConfigurator {

    /**
     * Once true, the detect methods stop reading proxy properties and applyProxies writes
     * java.net.useSystemProxies as false; every set method turns it on and only restoreDefaults
     * turns it off.
     */
    private static boolean proxiesDisabled = false;
    
    /**
     * Explicitly chosen proxies; when one is non-null, the matching detect method returns it
     * instead of reading properties, and restoreDefaults resets all three to null.
     */
    private static ProxyServer httpProxy;
    private static ProxyServer httpsProxy;
    private static ProxyServer socksProxy;
    /**
     * Snapshot of the property-based proxies taken once at class load, which restoreDefaults uses
     * to put them back.
     */
    private static ProxyServer systemHttpProxy;
    private static ProxyServer systemHttpsProxy;
    private static ProxyServer systemSocksProxy;

    static {
        System.setProperty("java.net.useSystemProxies", "true");

        // At this point the explicit fields are null and proxiesDisabled is false, so each detect
        // call reads only the system properties.
        systemHttpProxy = detectHttpProxy();
        systemHttpsProxy = detectHttpsProxy();
        systemSocksProxy = detectSocksProxy();
    }

    /**
     * Has no body; calling it forces class initialization, which runs the static block above.
     */
    public static void noOp() {
    }

    /**
     * Returns the explicit HTTP proxy if set; otherwise builds one from http.proxyHost and
     * http.proxyPort when proxies aren't disabled and the host is non-empty, else null; the port
     * may be null if only the host property exists.
     */
    public static ProxyServer detectHttpProxy() {
        if (httpProxy != null) {
            return httpProxy;
        }

        if (!proxiesDisabled && System.getProperty("http.proxyHost") != null &&
            !System.getProperty("http.proxyHost").equalsIgnoreCase("")) {
            return new ProxyServer(System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")).
                setSystemDetected(true);
        }

        return null;
    }

    /**
     * Same lookup as detectHttpProxy, using the https.* properties.
     */
    public static ProxyServer detectHttpsProxy() {
        if (httpsProxy != null) {
            return httpsProxy;
        }

        if (!proxiesDisabled && System.getProperty("https.proxyHost") != null &&
            !System.getProperty("https.proxyHost").equalsIgnoreCase("")) {
            return new ProxyServer(System.getProperty("https.proxyHost"), System.getProperty("https.proxyPort")).
                setSystemDetected(true);
        }

        return null;
    }

    /**
     * Same lookup using socksProxyHost and socksProxyPort; a non-empty java.net.socks.username
     * adds the username and password properties as credentials, where the password may be null.
     */
    public static ProxyServer detectSocksProxy() {
        if (socksProxy != null) {
            return socksProxy;
        }

        if (!proxiesDisabled && System.getProperty("socksProxyHost") != null &&
            !System.getProperty("socksProxyHost").equalsIgnoreCase("")) {
            if (System.getProperty("java.net.socks.username") != null &&
                !System.getProperty("java.net.socks.username").equalsIgnoreCase("")) {
                return new ProxyServer(System.getProperty("socksProxyHost"), System.getProperty("socksProxyPort"),
                    System.getProperty("java.net.socks.username"), System.getProperty("java.net.socks.password")).
                        setSystemDetected(true);
            }
            return new ProxyServer(System.getProperty("socksProxyHost"), System.getProperty("socksProxyPort")).
                setSystemDetected(true);
        }

        return null;
    }

    /**
     * Clears all proxy settings and marks proxies as disabled.
     */
    public static void disableProxies() {
        // Set before applyProxies so useSystemProxies is written as "false".
        proxiesDisabled = true;
        // With every argument null, applyProxies clears the HTTP, HTTPS and SOCKS properties along
        // with the SOCKS credentials.
        applyProxies(null, null, null);
    }

    public static boolean isProxiesEnabled() {
        return !proxiesDisabled;
    }

    /**
     * Writes back the proxies captured at class load, then clears the explicit fields so later
     * detect calls read the properties just written.
     */
    public static void restoreDefaults() {
        proxiesDisabled = false;
        applyProxies(systemHttpProxy, systemHttpsProxy, systemSocksProxy);

        httpProxy = null;
        httpsProxy = null;
        socksProxy = null;
    }

    public static void setHttpAndHttpsProxy(ProxyServer proxy) {
        httpProxy = proxy;
        httpsProxy = proxy;
        // Setting this before detectSocksProxy means it returns the explicit SOCKS proxy or null,
        // so with none set the SOCKS properties are cleared rather than kept.
        proxiesDisabled = true;

        applyProxies(httpProxy, httpsProxy, detectSocksProxy());
    }

    public static void setAllProxies(ProxyServer proxy) {
        httpProxy = proxy;
        httpsProxy = proxy;
        socksProxy = proxy;
        proxiesDisabled = true;

        applyProxies(httpProxy, httpsProxy, socksProxy);
    }

    /**
     * Any argument may be null, in which case that protocol's properties are cleared;
     * proxiesDisabled makes applyProxies write useSystemProxies as false.
     */
    public static void setProxies(ProxyServer http, ProxyServer https, ProxyServer socks) {
        httpProxy = http;
        httpsProxy = https;
        socksProxy = socks;
        proxiesDisabled = true;

        applyProxies(httpProxy, httpsProxy, socksProxy);
    }

    /**
     * Any of the proxies may be null; a null proxy clears its properties, a null http also the
     * default authenticator.
     */
    private static void applyProxies(ProxyServer http, ProxyServer https, ProxyServer socks) {
        if (proxiesDisabled) {
            System.setProperty("java.net.useSystemProxies", "false");
        } else {
            System.setProperty("java.net.useSystemProxies", "true");
        }

        // HTTPS is applied from host and port only; its credentials are not used here.
        if (https != null) {
            System.setProperty("https.proxyHost", https.getHost());
            // A null port clears the property, because System.setProperty throws on a null value.
            setOrClearProperty("https.proxyPort", https.getPort());
        } else {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        if (http != null) {
            System.setProperty("http.proxyHost", http.getHost());
            setOrClearProperty("http.proxyPort", http.getPort());

            // Credentials count only when both username and password are non-null; otherwise any
            // default authenticator is removed.
            if (http.hasCredentials()) {
                Base64.getEncoder().encodeToString(new String(http.getUsername()+":"+http.getPassword()).getBytes());
                
                Authenticator.setDefault(new ProxyAuthenticator(http.getUsername(), http.getPassword()));
            } else {
                Authenticator.setDefault(null);
            }
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            Authenticator.setDefault(null);
        }

        if (socks != null) {
            System.setProperty("socksProxyHost", socks.getHost());
            setOrClearProperty("socksProxyPort", socks.getPort());

            // Without SOCKS credentials, earlier socks username and password properties are
            // cleared.
            if (socks.hasCredentials()) {
                System.setProperty("java.net.socks.username", socks.getUsername());
                System.setProperty("java.net.socks.password", socks.getPassword());

                // Applied after the HTTP block, so when both proxies carry credentials this SOCKS
                // authenticator replaces the HTTP one.
                Authenticator.setDefault(new ProxyAuthenticator(socks.getUsername(), socks.getPassword()));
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

        // Logs the effective proxy after each change.
        printProxyInfo();
    }

    /**
     * Used for ports so that a ProxyServer without a port leaves no stale value from an earlier
     * call.
     */
    private static void setOrClearProperty(String key, String value) {
        if (value != null) {
            System.setProperty(key, value);
        } else {
            System.clearProperty(key);
        }
    }

    /**
     * Returns the same credentials for every proxy authentication request. The private constructor
     * limits creation to ProxyConfigurator.
     */
    public static class ProxyAuthenticator extends Authenticator {
        private PasswordAuthentication passwordAuthentication;

        private ProxyAuthenticator(String username, String password) {
            // A null password becomes an empty char array, since PasswordAuthentication copies the
            // array it is given.
            passwordAuthentication = new PasswordAuthentication(username, password == null ? new char[]{} : password.toCharArray());
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            // Answers only proxy challenges or SOCKS5 requests; for anything else, such as a web
            // server's own login prompt, returning null leaves the challenge unanswered.
            if (getRequestorType() != Authenticator.RequestorType.PROXY
                    && !"SOCKS5".equals(getRequestingProtocol())) {
                return null;
            }
            return passwordAuthentication;
        }
    }

    /**
     * Mutable holder for one proxy endpoint; the port stays a string and is written to system
     * properties as is.
     */
    public static class ProxyServer {
        public String host;
        public String port;
        public String username;
        public String password;

        // true when read from the system properties
        public boolean systemDetected = false;

        public ProxyServer(String host, String port) {
            this.host = host;
            this.port = port;
        }

        public ProxyServer(String host, String port, String username, String password) {
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
        }

        public void setHost(String host){
            this.host = host;
        }

        public void setPort(String port){
            this.port = port;
        }

        public void setUsername(String username){
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * Returns this so it can be chained onto a constructor, as the detect methods do.
         */
        public ProxyServer setSystemDetected(boolean systemDetected) {
            this.systemDetected = systemDetected;
            return this;
        }

        public boolean isSystemDetected() {
            return systemDetected;
        }

        public String getHost() {
            return host;
        }

        public String getPort() {
            return port;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public boolean hasCredentials() {
            return username != null && password != null;
        }
    }

    /**
     * Holds proxy settings.
     */
    public static class ProxySettings {
        /**
         * Defaults describe proxies turned off, following the system, with no manual entries.
         */
        private boolean enabled = false;
        private boolean useSystem = true;
        private boolean manual = false;
        private ProxyServer httpProxy;
        private ProxyServer httpsProxy;
        private ProxyServer socksProxy;

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isUseSystem() {
            return useSystem;
        }

        public boolean isManual() {
            return manual;
        }

        public ProxyServer getHttpProxy() {
            return httpProxy;
        }

        public ProxyServer getHttpsProxy() {
            return httpsProxy;
        }

        public ProxyServer getSocksProxy() {
            return socksProxy;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setUseSystem(boolean useSystem) {
            this.useSystem = useSystem;
        }

        /**
         * Turning manual on seeds an empty HTTP proxy and keeps any HTTPS and SOCKS entries;
         * turning it off drops all three.
         */
        public void setManual(boolean manual) {
            this.manual = manual;

            if (!manual) {
                this.httpProxy = null;
                this.httpsProxy = null;
                this.socksProxy = null;
            } else {
                this.httpProxy = new ProxyServer("", "");
            }
        }

        public void setHttpProxy(ProxyServer httpProxy) {
            this.httpProxy = httpProxy;
        }

        public void setHttpsProxy(ProxyServer httpsProxy) {
            this.httpsProxy = httpsProxy;
        }

        public void setSocksProxy(ProxyServer socksProxy) {
            this.socksProxy = socksProxy;
        }
    }

    /*
    print proxy information
    */
    public static void printProxyInfo(){
        URI uri;
        try {
            uri = new URI("https://" + new URI(ServerManager.getServerUrl()).getAuthority() + "/");
        
            List<Proxy> proxies = ProxySelector.getDefault().select(uri);
            for ( Proxy proxy : proxies ) {
                System.out.println("proxy hostname : "+ proxy.type());
                // DIRECT entries have a null address and print No Proxy; other entries are cast to
                // InetSocketAddress to read host and port.
                InetSocketAddress addr = (InetSocketAddress) proxy.address();
                if(addr == null) {
                    System.out.println("No Proxy");
                }else{
                    System.out.println("proxy hostname : " + addr.getHostName());
                    System.out.println("proxy port : " + addr.getPort());
                }
            }
        } catch (URISyntaxException ex) {
            // A malformed server URL is logged and nothing is printed.
            Logger.getLogger(ProxyConfigurator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /*
    test connection
    */
    public static void testConnection(String[] args){
        try {
            // Requests the server root over HTTPS with mode=https, going through whatever proxy
            // properties are currently set.
            URL url = new URL("https://" + new URI(ServerManager.getServerUrl()).getAuthority() + "/?mode=https");

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            // Wraps the default verifier only to print each hostname checked; the verification
            // result is unchanged.
            urlConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    System.out.print("\n Verify"+hostname);
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // The finally block closes the reader even if reading fails; any exception, including
            // a failed connection, is printed and swallowed.
            try {
            String line;
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
            }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
