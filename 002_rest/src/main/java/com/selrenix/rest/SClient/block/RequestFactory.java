/*
 * Builds an SResponse answering the given SAction request.
 */
package com.selrenix.rest.SClient.block;

public interface RequestFactory
{
    public SResponse createRequest(SAction originalRequest);
}
