/*
 * Keeps a process-wide table of localized strings built from resource bundles and answers key
 * lookups from it. Bundles are registered first, either as base names on the class path or as
 * files on disk, and loadBundles then rebuilds the table, preferring the files whenever any are
 * registered. Lookups fall back to the key itself and record each missing key once with the
 * calling code location. The format methods run MessageFormat on the looked-up text, two of them
 * keeping b and br tags intact around it.
 */
package com.selrenix.rest.messages;

import com.google.common.io.Files;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.tools.Colors;

import java.io.File;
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
 * Holds program Strings.
 */
public class Messages
{
    /**
     * Key-to-text table filled only by addBundle; it stays empty until loadBundles runs.
     */
    private static final HashMap<String, String> strings = new HashMap<String, String>();
    private static final HashSet<String> bundleNames = new HashSet<String>();
    private static final Map<String, String> missingStrings = new HashMap<String, String>();
    /**
     * When this set is non-empty, loadBundles uses it and ignores bundleNames entirely.
     */
    private static final Set<File> bundleFiles = new HashSet<>();

    public static boolean hasBundleFiles()
    {
        return !bundleFiles.isEmpty();
    }

    public static void loadBundles()
    {
        // Cleared first so keys from an earlier load that are absent now do not linger;
        // missingStrings is not cleared, so keys reported earlier stay recorded.
        strings.clear();
        if (!bundleFiles.isEmpty())
        {
            for (final File file : bundleFiles)
            {
                try
                {
                    // The file's parent directory becomes the loader's class path root and its
                    // name without extension the base name, so a file named labels.properties
                    // loads bundle labels for the default locale.
                    final URL[] urls = {file.getParentFile().toURI().toURL()};
                    final URLClassLoader loader = new URLClassLoader(urls);
                    addBundle(ResourceBundle.getBundle(Files.getNameWithoutExtension(file.getName()), Locale.getDefault(), loader));
                }
                catch (MalformedURLException e)
                {
                    // A bad path is logged and the remaining files are still loaded; a bundle that
                    // getBundle cannot find raises MissingResourceException, which is not caught
                    // here and stops the loop.
                    Logger.getLogger(Messages.class.getName()).log(Level.SEVERE, "Could not load file " + file.getAbsolutePath(), e);
                }
            }
        }
        else
        {
            for(final String s : bundleNames)
                addBundle(ResourceBundle.getBundle(s));
        }
    }

    private static void addBundle(final ResourceBundle bundle)
    {
        final Enumeration<String> keys = bundle.getKeys();
        // An empty bundle is rejected, which also aborts loadBundles for the bundles not yet
        // added.
        if (!keys.hasMoreElements())
            throw new IllegalStateException("ResourceBundle '" + bundle.getBaseBundleName() + "' did not contain any strings.");

        while (keys.hasMoreElements())
        {
            final String s = keys.nextElement();
            final String string = bundle.getString(s);
            // On duplicate keys the bundle added later wins; that order follows set iteration,
            // which is not fixed.
            strings.put(s, string);
        }
    }

    public static void addBundleName(final String path)
    {
        bundleNames.add(path);
    }

    public static void addBundleFile(final File bundleFile)
    {
        // Both checks throw JUnit assertion failures for a null or nonexistent file; the file is
        // only registered and is read on the next loadBundles call.
        Assert.assertNotNull(bundleFile);
        org.junit.Assert.assertTrue(bundleFile.exists());
        bundleFiles.add(bundleFile);
    }

    public static String formatHtml(final String key, final Object... args)
    {
        // The b and br tags are swapped for escaped placeholders before MessageFormat and the
        // Colors conversion, then turned back into tags after both steps; a closing b tag comes
        // back as "</b>" and the escaped closing br as "</br>".
        final String format = getString(key)
                .replace("<b>", "&lt;b&gt;").replace("</b>", "&lt;b/&gt;")
                .replace("<br>", "&lt;br&gt;").replace("</br>", "&lt;br/&gt;");
        return Colors.toHtml(MessageFormat.format(format, args)).replace("&lt;br&gt;", "<br>").replace("&lt;br/&gt;", "</br>").replace("&lt;b&gt;", "<b>").replace("&lt;b/&gt;", "</b>");
    }

    public static String formatTags(final String key, final Object... args)
    {
        // Same placeholder round trip without the Colors step; unlike formatHtml, the self-closing
        // "<br/>" form is the one covered here.
        String message = getString(key).replace("<b>", "&lt;b&gt;").replace("</b>", "&lt;b/&gt;").replace("<br>", "&lt;br&gt;").replace("<br/>", "&lt;br/&gt;");
        String result = MessageFormat.format(message, args);
        return result.replace("&lt;br&gt;", "<br>").replace("&lt;br/&gt;", "<br/>").replace("&lt;b&gt;", "<b>").replace("&lt;b/&gt;", "</b>");
    }

    public static String format(final String key, final Object... args)
    {
        return MessageFormat.format(getString(key), args);
    }

    public static String getString(final String key)
    {
        final String value = lookup(key);
        // A missing key returns the key itself, so callers always get displayable text and format
        // then runs MessageFormat on the key.
        if (value == null)
            return key;
        return value;
    }

    /**
     * Returns the string for the key, or null. A missing key is reported once, with the calling location.
     */
    public static String lookup(final String key)
    {
        if (strings.containsKey(key))
            return strings.get(key);
        if (!missingStrings.containsKey(key))
        {
            // The first frames belong to Thread.getStackTrace, Messages and possibly ActionDescr;
            // skipping those classes leaves the first outside caller as the reported location.
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            StackTraceElement locationElement = null;
            for (int i = 0; i < stackTrace.length; i++)
            {
                final StackTraceElement element = stackTrace[i];
                if (element.getClassName().equals(Thread.class.getName()))
                    continue;
                if (element.getClassName().equals(ActionDescr.class.getName()))
                    continue;
                if (element.getClassName().equals(Messages.class.getName()))
                    continue;
                locationElement = element;
                break;
            }

            final String location;
            if (locationElement != null)
                location = locationElement.getClassName() + "." + locationElement.getMethodName() + " Line: " + locationElement.getLineNumber();
            else
                location = "Unknown Location";

            // Recording the key before printing makes each missing key print once per run.
            missingStrings.put(key, location);
            System.out.println("String not found: \"" + key + "\" (" + location + ")");
        }
        return null;
    }

    public static Map<String, String> getMissingStrings()
    {
        // Returns the live map, not a copy, so later misses appear in it and changes made by
        // callers affect it.
        return missingStrings;
    }
}
