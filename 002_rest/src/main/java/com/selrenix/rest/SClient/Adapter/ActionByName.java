/*
 * Exception carrying a URL, handed unchanged to AdapterException.
 */
package com.selrenix.rest.SClient.Adapter;

public class ActionByName extends AdapterException
{
	public ActionByName(String url)
	{
		super(url);
	}
}
