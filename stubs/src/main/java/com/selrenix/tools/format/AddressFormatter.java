// Stand-in for the maker's tool library (not available): the address writer of tools.address.AddressParser under part 001's name.
package com.selrenix.tools.format;

public class AddressFormatter extends com.selrenix.tools.address.AddressParser {
}
