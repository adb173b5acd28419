package com.selrenix.rest.mfdata.protocol;

import com.selrenix.rest.data.AutoSeriFuzData;

/**
 * Represents a protocol comment.
 */
public class ProtocolComment extends AutoSeriFuzData
{
	/**
	 * Comment text; stays null until assigned.
	 */
	public String message;

}
