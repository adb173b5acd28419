/*
 * Static registry of translated strings. Callers register bundle base names or bundle files,
 * loadBundles fills one key-to-text map, and the get and format methods look texts up there. If
 * any bundle file is registered, only the files are read and the base names are ignored. A lookup
 * of an absent key returns the key. The first miss per key records the calling location, which
 * getMissingKeys exposes. All state is static, so loadBundles must run after registration and
 * before lookups.
 */
package com.selrenix.rest.i18n;

import com.google.common.io.Files;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.tools.FontUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import junit.framework.Assert;

/**
 * A a wrapper for access to i18n string aiding tracing and missing string
 * warnings.
 */
public class Messages {

    /**
     * Cleared and rebuilt by each loadBundles; a later bundle overwrites equal keys from an
     * earlier one.
     */
    private static final HashMap<String, String> translations = new HashMap<String, String>();
    private static final HashSet<String> bundleBaseNames = new HashSet<String>();
    /**
     * Key to caller location of its first missed lookup. It is never cleared, so each key is
     * reported once per process, even across reloads.
     */
    private final static Map<String, String> missingKeys = new HashMap<String, String>();
    private final static Set<File> bundleFiles = new HashSet<File>();

    public static boolean hasBundleFiles() {
        return !bundleFiles.isEmpty();
    }

    public static void loadBundles() {
        translations.clear();

        if (!bundleFiles.isEmpty()) {
            for (File file : bundleFiles) {
                URL[] urls;
                try {
                    // The file's folder becomes the class path of a new loader, and the file name
                    // without extension is the base name. For example, /x/msg.properties loads
                    // bundle "msg" for the default locale from /x.
                    urls = new URL[]{file.getParentFile().toURI().toURL()};
                    ClassLoader loader = new URLClassLoader(urls);
                    String nameWithoutExtension = Files.getNameWithoutExtension(file.getName());
                    ResourceBundle rb = ResourceBundle.getBundle(nameWithoutExtension, Locale.getDefault(), loader);
                    loadBundle(rb);
                } catch (MalformedURLException ex) {
                    Logger.getLogger(Messages.class.getName()).log(Level.SEVERE, "Could not load file " + file.getAbsolutePath(), ex);
                }
            }
        } else {

            for (String rbBaseName : bundleBaseNames) {
                ResourceBundle rb = ResourceBundle.getBundle(rbBaseName);
                loadBundle(rb);
            }
        }
    }

    /**
     * By default java uses latin-1 which we need to convert to utf-8.
     *
     * @param rb
     */
    private static void loadBundle(ResourceBundle rb) {
        Enumeration<String> keys = rb.getKeys();
        if (!keys.hasMoreElements()) {
            // A bundle without keys stops loading with IllegalStateException; texts from bundles
            // read before it stay in the map.
            throw new IllegalStateException("ResourceBundle '" + rb.getBaseBundleName() + "' did not contain any strings.");
        }
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String value = rb.getString(key);
            try {
                // Reverses reading UTF-8 bytes as Latin-1: "ü" stored as the two bytes C3 BC
                // arrives as two Latin-1 characters, and their bytes decoded as UTF-8 give "ü"
                // again.
                String utf8value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
                translations.put(key, utf8value);
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(Messages.class.getName()).log(Level.SEVERE, "loading strings", ex);
            }
        }
    }

    public static void addBundleName(String baseName) {
        bundleBaseNames.add(baseName);
    }

    public static void addBundleFile(File file) {
        // A null or nonexistent file fails with a JUnit assertion error rather than an ordinary
        // exception.
        Assert.assertNotNull(file);
        org.junit.Assert.assertTrue(file.exists());
        bundleFiles.add(file);
    }

    /**
     * Formats the string and passes it through FontUtils, keeping the
     * &lt;b&gt; and &lt;br&gt; tags.
     *
     * @param i18nStringOfKey
     * @param params
     * @return
     */
    public static String formatHtml(String i18nStringOfKey, Object... params) {
        // Bold and break tags are escaped before formatting, so FontUtils.toHtml sees them as
        // text, and afterwards they are turned back into tags.
        String s1 = get(i18nStringOfKey).replace("<b>", "&lt;b&gt;").replace("</b>", "&lt;b/&gt;");
        s1 = s1.replace("<br>", "&lt;br&gt;").replace("</br>", "&lt;br/&gt;");
        String s2 = FontUtils.toHtml(MessageFormat.format(s1, params));
        s2 = s2.replace("&lt;br&gt;", "<br>").replace("&lt;br/&gt;", "</br>");
        return s2.replace("&lt;b&gt;", "<b>").replace("&lt;b/&gt;", "</b>");
    }

    public static String format(String i18nStringOfKey, Object... params) {

        String s1 = get(i18nStringOfKey).replace("<b>", "&lt;b&gt;").replace("</b>", "&lt;b/&gt;");
        s1 = s1.replace("<br>", "&lt;br&gt;").replace("<br/>", "&lt;br/&gt;");
        // MessageFormat fills {0}, {1} and so on, and treats single quotes as quoting, so an
        // apostrophe in a text must be doubled to appear.
        String s2 = MessageFormat.format(s1, params);
        s2 = s2.replace("&lt;br&gt;", "<br>").replace("&lt;br/&gt;", "<br/>");
        return s2.replace("&lt;b&gt;", "<b>").replace("&lt;b/&gt;", "</b>");

    }

    /**
     * parameters expected inside {0} etc
     * @param i18nStringOfKey
     * @param params
     * @return 
     */
    public static String formatPlain(String i18nStringOfKey, Object... params) {
        return MessageFormat.format(get(i18nStringOfKey), params);
    }

    public static String get(String key) {
        String value = lookup(key);
        if (value == null) {
            // A missing text comes back as its key, so the screen shows the key instead of
            // nothing.
            return key;
        }
        return value;
    }

    /**
     * get, or formatPlain when parameters are given. The other parts look texts up under the
     * names below.
     */
    public static String getString(String key, Object... params) {
        // Without parameters the text is returned unformatted, so its braces and quotes stay as
        // written.
        return params.length == 0 ? get(key) : formatPlain(key, params);
    }

    public static String translate(String key, Object... params) {
        return getString(key, params);
    }

    public static String localize(String key, Object... params) {
        return getString(key, params);
    }

    public static String text(String key, Object... params) {
        return getString(key, params);
    }

    public static String getText(String key, Object... params) {
        return getString(key, params);
    }

    public static String getMessage(String key, Object... params) {
        return getString(key, params);
    }

    public static String lookup(String key) {
        if (translations.containsKey(key)) {
            return translations.get(key);
        } else {
            if (!missingKeys.containsKey(key)) {
                // The trace starts with Thread.getStackTrace's own frame. Frames of Thread,
                // Messages and ActionDescr are skipped, so the first remaining frame is the code
                // that asked for the text.
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                StackTraceElement firstSTE = null;
                tracecodeloop:
                for (int i = 0; i < stackTrace.length; i++) {
                    StackTraceElement ste = stackTrace[i];
                    if (!ste.getClassName().equals(Thread.class.getName()) && !ste.getClassName().equals(ActionDescr.class.getName()) && !ste.getClassName().equals(Messages.class.getName())) {
                        firstSTE = ste;
                        break tracecodeloop;
                    }
                }

                String string;
                if (firstSTE != null) {
                    string = firstSTE.getClassName() + "." + firstSTE.getMethodName() + " Line: " + firstSTE.getLineNumber();
                } else {
                    string = "Unknown Location";
                }

                missingKeys.put(key, string);
                System.out.println("String not found: \"" + key + "\" (" + string + ")");
            }
            return null;
        }
    }

    public static Map<String, String> getMissingKeys() {
        // Returns the live map, so callers see later misses, and any change they make alters the
        // registry.
        return missingKeys;
    }

}
