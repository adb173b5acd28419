/*
 * Describes an action for display as a message key plus optional format arguments, with an
 * optional set of user IDs allowed to read it. getDescription looks the key up through Messages
 * and fills in the arguments with MessageFormat. It returns a fixed placeholder text to users who
 * fail the visibility check in isVisibleToCurrentUser. toMap and fromMap carry the key, arguments
 * and user set through the Serializer.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.collections.NotOverwritableHashMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionDescr implements Serializable {

    public String key;
    public Object[] arguments;
    /**
     * An empty or null set means the description is visible to everyone; see
     * isVisibleToCurrentUser.
     */
    public Set<String> onlyVisibleForUsers = new HashSet<String>();

    public ActionDescr() {
    }

    public ActionDescr(String key) {
        this.key = key;
    }

    /**
     * Arguments are normalised to String or Integer. A null becomes "", and any other type becomes
     * its toString(), each with a SEVERE log. For example, ("k", 5, null, 2.5) stores {5, "",
     * "2.5"}. A null or empty argument list leaves arguments null.
     */
    public ActionDescr(String key, Object... arguments) {
        this.key = key;
        if (arguments != null && arguments.length > 0) {
            this.arguments = new Object[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                Object value = arguments[i];
                if (value == null) {
                    value = "";
                    Logger.getLogger(ActionDescr.class.getName()).log(Level.SEVERE, "ActionDescr argument was NULL", new NullPointerException());
                }
                if (!(value instanceof String) && !(value instanceof Integer)) {
                    Logger.getLogger(ActionDescr.class.getName()).log(Level.SEVERE, "ActionDescr argument was of type: " + value.getClass().getName() + ", but only String or Integer are allowed!", new ClassCastException());
                    value = value.toString();
                }
                this.arguments[i] = value;
            }
        }
    }

    /**
     * Copies the key and makes a new arguments array that shares the same argument objects.
     * onlyVisibleForUsers is not taken from the source and stays a new empty set.
     */
    public ActionDescr(ActionDescr actionDescr) {
        this.key = actionDescr.key;
        if (actionDescr.arguments != null && actionDescr.arguments.length > 0) {
            this.arguments = new Object[actionDescr.arguments.length];
            System.arraycopy(actionDescr.arguments, 0, this.arguments, 0, actionDescr.arguments.length);
        }
    }

    @Override
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> map = new NotOverwritableHashMap();
        map.put("key", key);
        map.put("arguments", arguments);
        map.put("onlyVisibleForUsers", onlyVisibleForUsers);
        return map;
    }

    @Override
    public void fromMap(HashMap<String, Object> map, int version) {
        this.key = (String) map.get("key");
        this.arguments = (Object[]) Serializer.convertArray(arguments, map.get("arguments"), Object[].class);
        // This is an unchecked cast, and a missing key gives null, which isVisibleToCurrentUser
        // treats as unrestricted.
        this.onlyVisibleForUsers = (Set<String>) map.get("onlyVisibleForUsers");
    }

    @Override
    public String toString() {
        return key;
    }

    /**
     * The description is visible when there is no restriction, when no user is logged in, or when
     * the logged-in user's ID is in the set.
     */
    public boolean isVisibleToCurrentUser() {
        return (this.onlyVisibleForUsers == null
                || this.onlyVisibleForUsers.isEmpty()
                || !ServerManager.getInstance().isLoggedIn()
                || this.onlyVisibleForUsers.contains(ServerManager.getInstance().getUserId()));
    }

    public String getDescription() {
        if (!isVisibleToCurrentUser()) {
            return Messages.get("AktionsBeschreibungOhneLeserechte");
        }
        if (arguments == null || arguments.length == 0) {
            return Messages.get(key);
        } else {
            try {
                // The placeholders {0}, {1} and so on in the message text take the arguments in
                // order; a message "Moved {0} items" with arguments {3} gives "Moved 3 items". If
                // formatting throws, the unformatted message is returned instead.
                return java.text.MessageFormat.format(Messages.get(key), arguments);
            } catch (Exception e) {
                e.printStackTrace();
                return Messages.get(key);
            }
        }
    }
}
