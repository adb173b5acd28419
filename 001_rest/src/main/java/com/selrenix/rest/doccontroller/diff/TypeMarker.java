/*
 * Marker annotation with no members, kept at runtime and allowed on fields and types, so
 * reflection can find it.
 */
package com.selrenix.rest.doccontroller.diff;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)                
public @interface TypeMarker {
    
}
