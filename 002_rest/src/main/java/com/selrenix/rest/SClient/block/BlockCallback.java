/*
 * Callback typed for SResponse results and DataException failures.
 */
package com.selrenix.rest.SClient.block;

public interface BlockCallback extends com.selrenix.rest.SClient.connection.ResultCallback<SResponse, com.selrenix.rest.SClient.connection.DataException>
{
}
