/*
 * Runtime-visible marker annotation without members, permitted only on fields and type
 * declarations.
 */
package com.selrenix.rest.doccontroller.diff;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Tracked {

}
