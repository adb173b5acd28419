// Stand-in for the maker's tool library (not available): the date helpers of DateUtils2 under the names of part 002.
package com.selrenix.tools;

public class TimeTools extends DateUtils2 {

	public static final long DAY = DAY_MILLIS;
}
