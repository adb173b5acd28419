/*
 * Keeps a flat String-to-String map in the user Preferences node com/selrenix/group/name.
 * getInstance caches one store per group and name in a static map. save makes the node match the
 * map exactly, and get and put each reload the whole node. Backing-store failures are logged
 * rather than thrown, so callers may see partial data.
 */
package com.selrenix.rest.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesStore {
	private static HashMap<String, PreferencesStore> instances = new HashMap<>();
	
	private final String group;
	private final String name;
	
	public static PreferencesStore getInstance(String group, String name) {
		// A fixed "/false" suffix is added, so ("ui","main") gives the key "ui/main/false".
		final String key = group+"/"+name+"/false";
		if (!instances.containsKey(key)) {
			instances.put(key, new PreferencesStore(group,name));
		}
		return instances.get(key);
	}
	
	protected PreferencesStore(String group, String name) {
		this.group = group;
		this.name = name;
	}
	
	public void save(HashMap<String,String> map) { 
		final Preferences prefs = node();
		
		// Remove keys that are not in the map:
		try {
			// Syncing first lets keys() see entries that are already in the backing store before
			// the removal pass.
			prefs.sync();
		} catch (BackingStoreException ex) {
			Logger.getLogger(PreferencesStore.class.getName()).log(Level.SEVERE, null, ex);
		}
		try {
			// Removing keys first makes the node mirror the map; a node holding {a,b} saved with
			// map {a} loses b.
			for (String key : prefs.keys()) {
				if (!map.containsKey(key)) {
					prefs.remove(key);
				}
			}
		} catch (BackingStoreException ex) {
			Logger.getLogger(PreferencesStore.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		for (Map.Entry<String,String> e : map.entrySet()) {
			prefs.put(e.getKey(),e.getValue());
		}

		try {
			// Pushes the removals and puts to the backing store.
			prefs.flush();
		} catch (BackingStoreException ex) {
			Logger.getLogger(PreferencesStore.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void delete() {
		final Preferences prefs = node();
		if (prefs !=null) {
			try {
				prefs.removeNode();
				prefs.flush();
			} catch (BackingStoreException ex) {
				Logger.getLogger(PreferencesStore.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}
	
	public Preferences node() {
		// The path is com/selrenix/group/name under the user root. node() creates missing nodes
		// rather than returning null.
		return Preferences.userRoot().node("com").node("selrenix").node(group).node(name);
	}
	
	public HashMap<String,String> load() {
		final Preferences prefs = node();
		final  HashMap<String,String> map = new HashMap<>();
		
		if (prefs==null)
			return map;
		
		try {
			for (String key : prefs.keys()) {
				// The default null is never returned in practice, since each key has just been
				// listed.
				map.put(key, prefs.get(key, null));
			}
		} catch (BackingStoreException ex) {
			Logger.getLogger(PreferencesStore.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return map;
	}
	
	public String get(String key) {
		return load().get(key);
	}

	/**
	 * Returns the previous value, or null if there was none; each call rewrites the whole node
	 * through save.
	 */
	public String put(String key, String value) {
		final HashMap<String,String> map = load();
		final String prev = map.get(key);
		map.put(key, value);
		save(map);
		return prev;
	}
}
