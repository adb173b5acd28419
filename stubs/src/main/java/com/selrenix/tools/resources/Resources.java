// Stand-in for the maker's tool library (not available): the images of the maker's buttons and panels lie next
// to this class (in stubs/src/main/resources); they are blank placeholder images.
package com.selrenix.tools.resources;

public class Resources {
}
