/*
 * Rejection for input lacking a needed character, which is kept in symbol; EmailFilter uses it for
 * "@".
 */
package com.selrenix.rest.gui.validation;

@SuppressWarnings("serial")
public class MissingSymbolException extends FilterException {

    public String symbol;

    public MissingSymbolException(Object value, String message, String symbol) {
	super(value, message);
	this.symbol = symbol;
    }
}
