/*
 * Exception built either from a URL or from a wrapped CryptException, both passed to
 * AdapterException.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.crypt.CryptException;

public class ActionWithData extends AdapterException
{
	public ActionWithData(String url)
	{
		super(url);
	}

	public ActionWithData(CryptException data)
	{
		super(data);
	}
}
