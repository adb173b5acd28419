// Stand-in for the maker's tool library (not available): names the XML child element that XmlMapper writes a field to.
package com.selrenix.tools.xml.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ElementName {

	String name();
}
