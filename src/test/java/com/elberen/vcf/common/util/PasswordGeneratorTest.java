/*
 * Checks the password generator's output against its own compliance check, the length and
 * character-class rules of isPasswordCompliant, and bashSafeEscapeChars.
 */
package com.elberen.vcf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordGeneratorTest {

  @Test
  void generatedPasswordIsCompliantDistinctAndStartsLowercase() {
    String password = PasswordGenerator.generateCompliantPassword();
    assertEquals(PasswordGenerator.DEFAULT_PASSWORD_LENGTH, password.length());
    // A distinct character count equal to the length means no character appears twice.
    assertEquals(password.length(), password.chars().distinct().count());
    assertTrue(Character.isLowerCase(password.charAt(0)));
    assertTrue(PasswordGenerator.isPasswordCompliant(password));
  }

  @Test
  void compliantPasswordNeedsEveryClassWithinLength() {
    // 15 characters with lower case, upper case, digits and '#' pass; 14 characters fail, and so
    // do 65 (4 + 61).
    assertTrue(PasswordGenerator.isPasswordCompliant("abcdefgHIJKL12#"));
    assertFalse(PasswordGenerator.isPasswordCompliant("abcdefHIJKL12#"), "too short");
    assertFalse(PasswordGenerator.isPasswordCompliant("aB1#" + "x".repeat(61)), "too long");
    assertFalse(PasswordGenerator.isPasswordCompliant("abcdefgHIJKL123"), "no special character");
    // '%' falls outside the allowed character set, so this password fails even though it has '#'.
    assertFalse(PasswordGenerator.isPasswordCompliant("abcdefgHIJKL12#%"), "character outside the allowed set");
    assertFalse(PasswordGenerator.isPasswordCompliant(null));
  }

  @Test
  void bashSafeEscapeChars() {
    // '!' becomes the text \0041 and '$' is preceded by a backslash, while the letters stay as
    // they are.
    assertEquals("a\\0041b\\$c", PasswordGenerator.bashSafeEscapeChars("a!b$c"));
  }
}
