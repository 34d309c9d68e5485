/*
 * Checks UrlValidator.validateUrlString, which returns the accepted string unchanged and throws
 * InvalidUrlFormatException otherwise. The default form accepts http and https in any letter case;
 * the overload takes its own set of allowed schemes.
 */
package com.elberen.vcf.common.util.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elberen.vcf.common.exception.InvalidUrlFormatException;

import java.util.Set;

import org.junit.jupiter.api.Test;

class UrlValidatorTest {

  @Test
  void acceptsHttpUrlsAndReturnsThemUnchanged() {
    assertEquals("https://example.com/path?q=1", UrlValidator.validateUrlString("https://example.com/path?q=1"));
    assertEquals("HTTP://example.com", UrlValidator.validateUrlString("HTTP://example.com"));
  }

  @Test
  void rejectsEachBadForm() {
    // Appending 2048 characters makes the URL 2068 characters long, beyond the length the
    // validator accepts.
    String tooLong = "https://example.com/" + "a".repeat(2048);
    // The rejected forms are blank text, too much length, a space in the host, a relative path, a
    // scheme other than http(s), user info, and a fragment.
    for (String url : new String[] {"  ", tooLong, "https://exa mple.com", "/relative/path", "ftp://example.com",
        "https://user:pw@example.com", "https://example.com/#part"}) {
      assertThrows(InvalidUrlFormatException.class, () -> UrlValidator.validateUrlString(url), url);
    }
  }

  @Test
  void allowedSchemesOverload() {
    // With only "ftp" allowed, an ftp URL passes and an https URL is rejected.
    assertEquals("ftp://example.com", UrlValidator.validateUrlString("ftp://example.com", Set.of("ftp")));
    assertThrows(InvalidUrlFormatException.class,
        () -> UrlValidator.validateUrlString("https://example.com", Set.of("ftp")));
  }
}
