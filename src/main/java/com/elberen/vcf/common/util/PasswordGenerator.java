package com.elberen.vcf.common.util;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Generates passwords from lowercase letters, digits, uppercase letters and the listed special
 * characters. It also checks a given password against length and character-class rules.
 */
@SuppressWarnings("AbbreviationAsWordInName")
public final class PasswordGenerator {

  public static final int MIN_PASSWORD_LENGTH = 15;

  public static final int MAX_PASSWORD_LENGTH = 64;

  public static final int DEFAULT_PASSWORD_LENGTH = 20;

  public static final int MAX_CONSECUTIVE_CHARS = 2;

  public static final boolean UNIQUE_CHARS = true;

  public static final int MIN_NUM_SPECIAL_CHARACTERS = 1;
  public static final int MIN_NUM_NUMERIC_CHARACTERS = 1;
  public static final int MIN_NUM_UPPERCASE_CHARACTERS = 1;
  public static final int MIN_NUM_LOWERCASE_CHARACTERS = 1;

  @SuppressWarnings("MagicNumber")
  public static final Character[] ALLOWED_SPECIAL_CHARACTERS = {
      '!',
      '@',
      '#',
      '$',
      '^',
      '*'
  };

  /**
   * Scans char codes 0 through 0xFFFE and keeps, in ascending order, the codes the selector
   * accepts. The selectors below accept only ASCII ranges.
   */
  private static Character[]
  selectChars(final Selector selector) {
    final LinkedList<Character> out = new LinkedList<>();
    for (int i = 0;
         i < 0xFFFF;
         ++i) {
      if (selector.select(i)) {
        out.add((char) i);
      }
    }
    return out.toArray(new Character[out.size()]);
  }

  private static Character[] upperCase() {
    return selectChars(new Selector() {
      @Override public boolean select(final int number) {
        return 'A' <= number && number <= 'Z';
      }
    });
  }

 private static Character[] lowerCase() {
    return selectChars(new Selector() {
      @Override public boolean select(final int number) {
        return 'a' <= number && number <= 'z';
      }
    });
  }

  private static Character[] numeric() {
    return selectChars(new Selector() {
      @Override public boolean select(final int number) {
        return '0' <= number && number <= '9';
      }
    });
  }

  private static final SecureRandom random;

  static {
    random = new SecureRandom();
  }

  /**
   * Produces 20 characters with at least one from each class, and no character repeats.
   */
  public static String generateCompliantPassword() {
    return generatePassword(DEFAULT_PASSWORD_LENGTH, PasswordGenerator.MIN_NUM_SPECIAL_CHARACTERS,  PasswordGenerator.MIN_NUM_NUMERIC_CHARACTERS, PasswordGenerator.MIN_NUM_UPPERCASE_CHARACTERS, PasswordGenerator.MIN_NUM_LOWERCASE_CHARACTERS, PasswordGenerator.ALLOWED_SPECIAL_CHARACTERS, PasswordGenerator.MAX_CONSECUTIVE_CHARS);
  }


  /**
   * * Adding length,
   *   character count checks
   * @param password inputPassword
   * @return true if the password meets constraints
   */
  public static boolean isPasswordCompliant(String password) {
    // Valid lengths are 15 through 64 inclusive.
    if (password == null || password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH ) {
      return false;
    }
    int actualLower = 0;
    int actualUpper = 0;
    int actualNumeric = 0;
    int actualSpecial = 0;

    List<Character> allowedSpecialCharacters =  Arrays.asList(ALLOWED_SPECIAL_CHARACTERS);
    for (char c : password.toCharArray()) {
      // These Character checks accept any Unicode letter or digit, so 'é' counts as lowercase here
      // even though the generator emits only ASCII. Any character outside the four classes, such
      // as a space or '%', makes the password non-compliant.
      if (Character.isLowerCase(c)) {
        actualLower++;
      } else if (Character.isUpperCase(c)) {
        actualUpper++;
      } else if (Character.isDigit(c)) {
        actualNumeric++;
      } else if (allowedSpecialCharacters.contains(c)) {
        actualSpecial++;
      } else {
        return false;
      }
    }
    if (actualLower >= MIN_NUM_LOWERCASE_CHARACTERS &&
        actualUpper >= MIN_NUM_UPPERCASE_CHARACTERS &&
        actualNumeric >= MIN_NUM_NUMERIC_CHARACTERS &&
        actualSpecial >= MIN_NUM_SPECIAL_CHARACTERS) {
      return true;
    }
    return false;
  }

  /**
   * Generates a password based on requirements.
   * @param len the required length of the password
   * @param minSpecial the minimum number of special characters required
   * @param minNum the minimum number of digits required
   * @param minCapital the minimum capital letters required
   * @param minLowerCase the minimum lower case letters required
   * @param inSpecialCharSet the set of allowed special characters
   * @param maxConsecutiveChars the maximum number of characters in a row that are equal
   *
   * @return a string with the requested properties
   */
  @SuppressWarnings("MagicNumber")
  private static String generatePassword(
                                         int len,
                                         final int minSpecial,
                                         final int minNum,
                                         final int minCapital,
                                         final int minLowerCase,
                                         Character[] inSpecialCharSet,
                                         final int maxConsecutiveChars) {

    // Character array.
    Character[][] sets = { lowerCase(), inSpecialCharSet, numeric(),
        upperCase() };

    // Required character amounts.
    Integer[] required = new Integer[] { minLowerCase, minSpecial, minNum, minCapital };

    StringBuilder result = new StringBuilder();

    int position = 0;
    int char_consecutive_count = 0;
    Character last_char = ' ';

    // The indexes of sets and required line up: 0 is lowercase, 1 special, 2 digits and 3
    // uppercase. Because characters are unique, len must not exceed the combined set size (68 for
    // the default sets), or this loop never finishes.
    while (position < len) {
      Integer setIdx = selectSet(position, required);
      Character ch = sets[setIdx][Math.floorMod(random.nextInt(),
          sets[setIdx].length)];

      // Check if the character is contained in already
      if (UNIQUE_CHARS) {
        // Rejects any character already used, so each character appears at most once.
        if (result.lastIndexOf(ch.toString()) != -1) {
          // Reselect.
          continue;
        }
      }

      // Check the character count of consecutive characters
      // Reached max consecutive chars, reselect.
      if (char_consecutive_count > 0) {
        if (last_char.equals(ch)) {
          if (++char_consecutive_count > maxConsecutiveChars) {
            // Reselect.
            continue;
          }
        } else {
          last_char = ch;
          char_consecutive_count = 1;
        }
      } else {
        last_char = ch;
        char_consecutive_count = 1;
      }

      // A character counts toward its minimum only until that minimum is met. The minimums are
      // guaranteed only when len is at least their sum, which is 4 by default.
      if (required[setIdx] > 0) {
        required[setIdx] = required[setIdx] - 1;
      }

      result.append(ch);
      ++position;
    }

    return result.toString();
  }

  private static boolean hasRemainingRequired(final Integer[] required) {
    for (Integer r : required) {
      if (r > 0) {
        return true;
      }
    }

    return false;
  }

  private static boolean required(final Integer idx, final Integer[] required) {
    return required[idx] > 0;
  }

  private static Integer selectSet(final Integer position,
      final Integer[] required) {
    if (position == 0) {
      return 0;  // The first character is always taken from the lower case set
    } else if (hasRemainingRequired(required)) {
      // Draws random indexes until one hits a set with a remaining minimum. The loop ends because
      // hasRemainingRequired has shown that at least one such set exists.
      for (int idx = random.nextInt(required.length); ; idx = random
          .nextInt(required.length)) {
        if (required(idx, required)) {
          return idx;
        }
      }
    } else {
      // Once every minimum is met, each set has a one-in-four chance regardless of its size, so a
      // special character is as likely as a letter.
      return random.nextInt(required.length);
    }
  }

  private interface Selector {

    boolean select(int number);

  }

  // "!" is a special character in Bash scripts because it is used for history expansion.
  // And in a bourne shell script,$ is a special symbol. By default, variables there are being expanded by the shell.
  public static String bashSafeEscapeChars(String password) {
    // Null or blank input is returned unchanged.
    if (StringUtils.isBlank(password)) {
      return password;
    }

    if (password.contains("!")) {
      // Each "!" becomes the literal text backslash followed by 0041. The inserted text contains
      // no "$", so the replacement below leaves it untouched.
      password = password.replace("!", "\\0041");
    }
    if (password.contains("$")) {
      password = password.replace("$","\\$");
    }
    return password;
  }

  private PasswordGenerator() {
    // Prevent instantiation
  }

}
