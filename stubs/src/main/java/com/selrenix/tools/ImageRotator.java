// Stand-in for the maker's Swing tools library (not available): the helpers of ColorUtils under the
// name 001 uses.
package com.selrenix.tools;

public class ImageRotator extends ColorUtils {
}
