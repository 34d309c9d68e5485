package com.elberen.vcf.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class LoggingDataConstants {
  // Masked password
  public static final String MASKED_PASSWORD = "*****";
  // Masking char to be used as password in in-memory
  static final String MASKED_MASK_CHAR = "*";
  static final int MAX_NUMBER_OF_OBJECTS_TO_CHECK = 10000;
  /**
   * Derived from the annotation class names, giving "SecureField_" and "NonSecureField_". Renaming
   * either annotation changes these prefixes.
   */
  static final String EXPLICIT_SECURE_FIELD_PREFIX = SecureField.class.getSimpleName() + "_";
  static final String EXPLICIT_NON_SECURE_FIELD_PREFIX = NonSecureField.class.getSimpleName() + "_";
  static final Set<String> EXACT_MATCH_SENSITIVE_FIELDS = Set.of("ca");

  // We already have explicit check intended for @SecureField. However, if a field is not annotated during object creation, this ensures it is caught and is treated as secure.
  static final String[] UNDECLARED_SECURE_FIELD_NAMES_EXTRA_CHECK = {
    "pass", "pwd", "cred", "license", "cert", "secur", "secr",
    "publicKey", "public_key", "privatekey", "private_key", "pvtkey",
    "apiKey", "accessToken", "adminSystemPassword", "token", "Token", "TOKEN",
    "bearer", "Bearer", "BEARER", "jwt", "JWT", "Jwt",
    "authorization", "Authorization", "AUTHORIZATION"
  };
  /**
   * Fixed-size list view backed by the array above, so both hold the same entries.
   */
  static final List<String> UNDECLARED_SECURE_FIELD_NAMES_EXTRA_CHECK_LIST = Arrays.asList(UNDECLARED_SECURE_FIELD_NAMES_EXTRA_CHECK);

  private LoggingDataConstants() {
    // Prevent instantiation
  }
}
