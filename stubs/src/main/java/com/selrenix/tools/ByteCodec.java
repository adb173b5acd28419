// Stand-in for the maker's tool library (not available): the Base64 codec of TextCodec under part 002's name.
package com.selrenix.tools;

public class ByteCodec extends TextCodec {
}
