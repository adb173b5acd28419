/*
 * Common checked exception type for manager failures, with no fields or message.
 */
package com.selrenix.rest.manager.exceptions;

public class ManagerException extends Exception {

}
