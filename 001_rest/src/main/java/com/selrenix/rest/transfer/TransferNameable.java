/*
 * Lets an object supply a name for transfer comparison, or null.
 */
package com.selrenix.rest.transfer;

public interface TransferNameable{
    public abstract String getNameForTransferComparisonOrNull();           
}
