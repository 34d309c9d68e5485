/*
 * A field-only marker annotation with no members, retained at runtime so reflection can find it.
 */
package com.elberen.vcf.common.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NonSecureField {

}
