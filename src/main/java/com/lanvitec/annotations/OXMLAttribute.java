/*
 * Field annotation read at runtime by the schema generator, which writes each marked field as an
 * xsd:attribute under this name.
 */
package com.lanvitec.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OXMLAttribute
{ 
  String name();
}
