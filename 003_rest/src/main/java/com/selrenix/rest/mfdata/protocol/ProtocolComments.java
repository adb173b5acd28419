package com.selrenix.rest.mfdata.protocol;

import com.selrenix.rest.data.AutoSeriFuzData;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to store a number of protocol comments.
 */
public class ProtocolComments extends AutoSeriFuzData
{
	/**
	 * Starts empty rather than null, so callers can add right away.
	 */
	public List<ProtocolComment> comments = new ArrayList<>();
}
