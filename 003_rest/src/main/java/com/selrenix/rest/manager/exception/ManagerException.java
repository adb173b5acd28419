package com.selrenix.rest.manager.exception;

/**
 * Base exception of the manager; subclasses mark specific problem cases.
 */
public class ManagerException extends Exception {

}
