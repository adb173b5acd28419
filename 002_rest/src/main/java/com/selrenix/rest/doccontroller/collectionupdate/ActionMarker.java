/*
 * Marker annotation with no members, kept at runtime so reflection can detect it on fields and
 * types.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ElementType.FIELD, ElementType.TYPE})
@Retention (RetentionPolicy.RUNTIME)
public @interface ActionMarker {
}
