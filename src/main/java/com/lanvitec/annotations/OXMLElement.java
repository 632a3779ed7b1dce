/*
 * Field annotation the schema generator turns into a sequence element; a non-empty collectionType
 * also makes it emit a type holding unbounded collectionItemType elements.
 */
package com.lanvitec.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OXMLElement
{ 
  String name();
  String collectionType() default "";
  String collectionKeyType() default "";
  String collectionItemType() default "";
}
