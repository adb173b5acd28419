// Stand-in for the maker's tool library (not available): the date helpers of DateUtils2 under the names of part 002.
package com.selrenix.tools;

import java.util.TimeZone;

public class GMTUtil extends DateUtils2 {

	public static long from(long time, TimeZone zone) {
		return toZoneTime(time, zone);
	}
}
