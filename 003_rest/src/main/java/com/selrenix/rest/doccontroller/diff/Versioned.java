/*
 * Field- and type-level marker annotation with no members, retained for reading at runtime.
 */
package com.selrenix.rest.doccontroller.diff;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Versioned {

}
