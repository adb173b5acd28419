package com.selrenix.rest.SClient.Adapter;

/**
 * A response exception e.g. has the server provided the correct response?
 */
public class ResponseException extends ApiException {
}
