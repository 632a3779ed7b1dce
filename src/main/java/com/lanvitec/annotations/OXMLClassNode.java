/*
 * Type annotation kept at runtime; the schema generator skips classes without it and names their
 * root element and complexType after it.
 */
package com.lanvitec.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface OXMLClassNode
{ 
  String name();
}
