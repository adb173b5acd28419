/*
 * Describes an action for display as a translation key, optional MessageFormat arguments and an
 * optional set of user ids allowed to see it. The constructors normalise the arguments to String
 * or Integer. getData and setData map the three fields for serialization. getDescription first
 * checks visibility against the current user from UserManager, then translates the key and fills
 * in the arguments.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.i18n.Translation;
import com.selrenix.rest.manager.UserManager;
import com.selrenix.serialization.SerialHelper;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.collections.NotOverwritableHashMap;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Beschreibung, was bei einer Aktion geschieht. Diese kann nur als Text oder mit dem ResourceBundle
 * übersetzt werden.
 */
public class ActionDescr implements Serializable {

    // sollte der Key im ResourceBundle sein von getDescription()
    // dann kann ein optionales Array angehängt werden und {0} - {x} tauchen
    // im Text auf
    public String key;
    /**
     * Null when there are no arguments; each element is a String or Integer when built through the
     * varargs constructor.
     */
    public Object[] arguments;
    // dies sind die User, für die es sichtbar ist (Dokumenten Leseschutz),
    // wenn das Set leer ist, dann ist es für alle
    public Set<String> onlyVisibleForUsers = new HashSet<>();

    public ActionDescr() {
    }

    public ActionDescr(String key) {
        this.key = key;
    }

    /**
     * Each argument is normalised and logged when it is odd: null becomes an empty string, and any
     * type other than String or Integer becomes its toString. Example: ("k", 5, null, 2.5) gives
     * {5, "", "2.5"}, while passing no objects leaves arguments null.
     */
    public ActionDescr(String key, Object... objects) {
        this.key = key;
        if (objects != null && objects.length > 0) {
            arguments = new Object[objects.length];
            for (int i = 0; i < objects.length; i++) {
                Object o = objects[i];
                if (o == null) {
                    o = "";
                    Logger.getLogger(ActionDescr.class.getName()).log(Level.SEVERE, "ActionDescr argument was NULL", new NullPointerException());
                }
                if (!(o instanceof String) && !(o instanceof Integer)) {
                    Logger.getLogger(ActionDescr.class.getName()).log(Level.SEVERE, "ActionDescr argument was of type: " + o.getClass().getName() + ", but only String or Integer are allowed!", new ClassCastException());
                    o = o.toString();
                }
                arguments[i] = o;
            }
        }
    }

    @SuppressWarnings("CopyConstructorMissesField")
    public ActionDescr(ActionDescr ads) {
        this.key = ads.key;
        if (ads.arguments != null && ads.arguments.length > 0) {
            arguments = new Object[ads.arguments.length];
            // The array itself is new, but the element objects are shared. onlyVisibleForUsers is
            // not taken over, so the copy keeps its own empty set and is visible to every user.
            System.arraycopy(ads.arguments, 0, arguments, 0, ads.arguments.length);
        }
    }

    public HashMap<String, Object> getData(int version) {
        HashMap<String, Object> data = new NotOverwritableHashMap();
        data.put("key", key);
        data.put("arguments", arguments);
        data.put("onlyVisibleForUsers", onlyVisibleForUsers);
        return data;
    }

    @SuppressWarnings("unchecked")
    public void setData(HashMap<String, Object> data, int version) {
        key = (String) data.get("key");
        arguments = (Object[]) SerialHelper.deserialize(arguments, data.get("arguments"), Object[].class);
        // A map without this key sets the field to null, which isVisibleToCurrentUser treats the
        // same as an empty set.
        onlyVisibleForUsers = (Set<String>) data.get("onlyVisibleForUsers");
    }

    @Override
    public String toString() {
        return key;
    }

    public boolean isVisibleToCurrentUser() {
        // Visible when there is no user restriction, when the current user has no read right at
        // all, or when that user's id is in the set.
        return onlyVisibleForUsers == null || onlyVisibleForUsers.isEmpty() || !UserManager.getCurrentUser().hasReadRight() || onlyVisibleForUsers.contains(UserManager.getCurrentUser().getUserId());
    }

    public String getDescription() {
        if (!isVisibleToCurrentUser()) {
            return Translation.getText("AktionsBeschreibungOhneLeserechte");
        }
        // argument parsing
        if (arguments == null || arguments.length==0) {
        	return Translation.getText(key);
        } else {
        	// If formatting throws, the stack trace is printed and the translated text is returned
        	// unformatted. Example: a text "Deleted {0}" with arguments {"Doc"} gives "Deleted
        	// Doc".
        	try{
	        	return MessageFormat.format(Translation.getText(key), arguments);
        	} catch (Exception e){
        		e.printStackTrace();
        		return Translation.getText(key);
        		
        	}
        }
    }
}
