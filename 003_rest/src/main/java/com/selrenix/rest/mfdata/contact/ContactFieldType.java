/*
 * Kinds of contact item; ContactItem defaults to NOTE and falls back to it.
 */
package com.selrenix.rest.mfdata.contact;

public enum ContactFieldType {
	
	PHONE, EMAIL, ADDRESS, URL, NOTE;
	
}
