/*
 * Marks a field so the masker's naming strategy prefixes its name and its value gets masked.
 */
package com.elberen.vcf.common.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets getDeclaredAnnotations find this marker during serialization.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SecureField {
}
