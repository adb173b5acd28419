// Stand-in for the maker's tool library (not available): the date helpers of DateUtils2 under another part's name.
package com.selrenix.tools;

public class DateSettings extends DateUtils2 {
}
