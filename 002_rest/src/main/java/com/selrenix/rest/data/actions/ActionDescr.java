/*
 * Describes an action by a message key, optional format arguments and an optional set of user
 * names allowed to see it, and serializes these three to and from a map. The varargs constructor
 * normalizes the arguments so each stored entry is a String or an Integer. getDescription first
 * checks visibility for the current user. It then looks the key up through Messages and fills in
 * the arguments with MessageFormat, falling back to the unformatted text if formatting throws.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.localization.Messages;
import com.selrenix.rest.manager.UserManager;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.collections.NotOverwritableHashMap;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionDescr implements Serializable {

	/**
	 * Message key, used both for lookup in Messages and as the toString result.
	 */
	public String key;
	public Object[] arguments;
	//enthält alle user, für die die aktion sichtbar sein soll
	//bei leer oder null ist die aktion für alle user sichtbar
	public Set<String> onlyVisibleForUsers = new HashSet<String>();

	public ActionDescr() {

	}

	public ActionDescr(final String key) {
		this.key = key;
	}

	public ActionDescr(final String key, final Object... args) {
		this.key = key;

		// Null or empty args leaves arguments null, which getDescription treats as no arguments.
		if ((args != null) && (args.length > 0)) {

			this.arguments = new Object[args.length];

			for (int i = 0; i < args.length; i++) {
				Object a = args[i];
				// A null entry becomes "" and is logged with a fresh NullPointerException to
				// record the stack trace; construction still completes.
				if (a == null) {
					//sollte nicht null sein
					a = "";
					Logger.getLogger(ActionDescr.class.getName()).log(Level.SEVERE, "ActionDescr argument was NULL", new NullPointerException());
				}
				// alles außer String und Integer
				// wird in String umgewandelt
				if ((!(a instanceof String)) && (!(a instanceof Integer))) {
					Logger.getLogger(ActionDescr.class.getName()).log(Level.SEVERE, "ActionDescr argument was of type: " + a.getClass().getName()
							+ ", but only String or Integer are allowed!", new ClassCastException());
					a = a.toString();
				}

				this.arguments[i] = a;
			}
		}
	}

	/**
	 * Copies the arguments into a new array holding the same element objects. onlyVisibleForUsers
	 * is not copied and stays the empty set from the field initializer.
	 */
	public ActionDescr(final ActionDescr otherAction) {
		this.key = otherAction.key;

		if ((otherAction.arguments != null) && (otherAction.arguments.length > 0)) {
			this.arguments = new Object[otherAction.arguments.length];
			System.arraycopy(otherAction.arguments, 0, this.arguments, 0, otherAction.arguments.length);
		}
	}

	public HashMap<String, Object> getData(final int callByVersion) {
		final HashMap<String, Object> ret = new NotOverwritableHashMap<String, Object>();

		ret.put("key", this.key);
		ret.put("arguments", this.arguments);
		ret.put("onlyVisibleForUsers", this.onlyVisibleForUsers);

		return ret;
	}

	@SuppressWarnings("unchecked")
	public void setData(final HashMap<String, Object> data, final int callByVersion) {
		this.key = (String) data.get("key");
		this.arguments = (Object[]) Serializer.deserialize(this.arguments, data.get("arguments"), Object[].class);

		// The set is taken from the map as is, possibly null; isVisibleForCurrentUser treats null
		// as visible to everyone.
		this.onlyVisibleForUsers = (Set<String>) data.get("onlyVisibleForUsers");
	}

	@Override
	public String toString() {
		return this.key;
	}

	/**
	 * The result is true when the set is null or empty, when the current user lacks read rights,
	 * or when the set contains the user's name. With set {"u1"} and a current user "u2" who has
	 * read rights, it is false.
	 */
	public boolean isVisibleForCurrentUser() {
		return ((this.onlyVisibleForUsers == null) || this.onlyVisibleForUsers.isEmpty() || (!UserManager.getCurrentUser().hasReadRights()) || this.onlyVisibleForUsers
				.contains(UserManager.getCurrentUser().getUserName()));
	}

	public String getDescription() {
		if (!isVisibleForCurrentUser()) {
			// A hidden action yields one fixed generic text instead of its own formatted
			// description.
			return Messages.getText("AktionsBeschreibungOhneLeserechte");
		}

		if ((this.arguments == null) || (this.arguments.length == 0)) {
			return Messages.getText(this.key);
		}

		try {
			// Any exception from formatting, such as a malformed pattern, is printed, and the
			// plain looked-up text is returned.
			return MessageFormat.format(Messages.getText(this.key), this.arguments);
		} catch (final Exception ex) {
			ex.printStackTrace();
			return Messages.getText(this.key);
		}
	}
}
