/*
 * Contract for anything that can give a display name and an email address.
 */
package com.selrenix.rest.SClient.User;

public interface UserIdentity {
    String getDisplayName();

    String getEmailAddress();
}
