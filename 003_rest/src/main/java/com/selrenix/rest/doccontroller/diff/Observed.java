/*
 * Memberless marker annotation for fields and types, kept at runtime so reflection can detect it.
 */
package com.selrenix.rest.doccontroller.diff;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Observed {

}
