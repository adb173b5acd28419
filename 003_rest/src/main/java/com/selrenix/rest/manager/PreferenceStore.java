package com.selrenix.rest.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * A uniform and simple way to store Preference Values
 */
public class PreferenceStore {

    /**
     * One cached store per program/method pair.
     */
    private static HashMap<String, PreferenceStore> instances = new HashMap<String, PreferenceStore>();

    /**
     * Retrieves an instance of the for specified program and method
     *
     * @param proName Name of the program, e.g. SchedulerBase
     * @param methodName Name of the method, e.g. PrintMethod
     * @return The cached instance for program and method
     */
    public static PreferenceStore getInstance(String proName, String methodName) {
        // A constant "/false" suffix, e.g. "SchedulerBase/PrintMethod/false".
        String key = proName + "/" + methodName + "/" + false;
        if (!instances.containsKey(key)) {
            instances.put(key, new PreferenceStore(proName, methodName));
        }
        return instances.get(key);
    }

    // instance definition
    private final String programName;
    private final String methodName;

    /**
     * Internal constructor
     *
     * @param argProgName Programname
     * @param argMethodName Methodname inside program
     */
    protected PreferenceStore(String argProgName, String argMethodName) {
        this.programName = argProgName;
        this.methodName = argMethodName;
    }

    /**
     * Replaces the existing values
     *
     * @param values The new values
     */
    public void replaceValues(HashMap<String, String> values) {
        Preferences mainRoot;
        mainRoot = Preferences.userRoot();
        // Path com/selrenix/<program>/<method> under the user root; node() creates missing
        // nodes.
        Preferences node = mainRoot.node("com").node("selrenix").node(programName).node(methodName);
        try {
            // Sync first so keys written elsewhere are seen before deciding which to drop.
            node.sync();
        } catch (BackingStoreException ex) {
            Logger.getLogger(PreferenceStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // Drops every key absent from values, so afterwards the node holds exactly values.
            for (String key : node.keys()) {
                if (!values.containsKey(key)) {
                    node.remove(key);
                }
            }
        } catch (BackingStoreException ex) {
            Logger.getLogger(PreferenceStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Preferences.put throws NullPointerException for a null key or value.
            node.put(entry.getKey(), entry.getValue());
        }
        try {
            // Flush so the changes reach the backing store now.
            node.flush();
        } catch (BackingStoreException ex) {
            Logger.getLogger(PreferenceStore.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void removeNode() {
        Preferences mainRoot;
        mainRoot = Preferences.userRoot();
        Preferences node = mainRoot.node("com").node("selrenix").node(programName).node(methodName);
        if (node != null) {

            try {
                // Removes the whole node with all its keys.
                node.removeNode();
                node.flush();
            } catch (BackingStoreException ex) {
                Logger.getLogger(PreferenceStore.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public Preferences getNode() {
        Preferences mainRoot;
        mainRoot = Preferences.userRoot();
        return mainRoot.node("com").node("selrenix").node(programName).node(methodName);


    }

    /**
     * Retrieves all values as a HashMap
     *
     * @return HashMap<String,String> with all values
     */
    public HashMap<String, String> getValues() {
        Preferences node = getNode();
        HashMap<String, String> result = new HashMap<String, String>();
        if (node == null) {
            return result;
        }

        try {
            for (String key : node.keys()) {
                // get returns null if the key vanished after keys() was read.
                result.put(key, node.get(key, null));
            }
        } catch (BackingStoreException ex) {
            Logger.getLogger(PreferenceStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * Retrieves the values for the specified key
     *
     * @param key Key for value
     * @return Value, if found, null otherwise
     */
    public String getValue(String key) {
        // Reads the whole node on every call.
        return this.getValues().get(key);
    }

    /**
     * Sets a value
     *
     * @param key The key for the value
     * @param newValue The value
     * @return The old value, if there is any
     */
    public String setValue(String key, String newValue) {
        // Writes only this key and leaves the other keys untouched; returns the old value or
        // null.
        Preferences node = getNode();
        String oldv = node.get(key, null);
        node.put(key, newValue);
        try {
            node.flush();
        } catch (BackingStoreException ex) {
            Logger.getLogger(PreferenceStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return oldv;
    }

}
