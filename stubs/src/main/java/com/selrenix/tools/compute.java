// Stand-in for the maker's Swing tools library (not available): the colour helpers of ColorUtils
// under the name 002 uses.
package com.selrenix.tools;

public class compute extends ColorUtils {
}
