// Stand-in for the maker's tool library (not available): the platform checks of OsUtils under part 002's name.
package com.selrenix.tools;

public class LookAndFeels extends OsUtils {
}
