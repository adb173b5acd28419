/*
 * Empty marker interface that declares nothing for implementers to provide.
 */
package com.selrenix.rest.event;

public interface EventTag {}
