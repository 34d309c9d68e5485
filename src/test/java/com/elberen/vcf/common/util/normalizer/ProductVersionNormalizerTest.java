/*
 * Checks ProductVersionNormalizer.getNormalizedProductVersion, which turns version text into a
 * 27-digit BigInteger that can be compared as a number. Version strings with four to six dot- or
 * dash-separated parts are accepted; any other count throws.
 */
package com.elberen.vcf.common.util.normalizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class ProductVersionNormalizerTest {

  @Test
  void normalizesFourFiveAndSixComponents() {
    assertEquals(new BigInteger("005000000000000000023505065"),
        ProductVersionNormalizer.getNormalizedProductVersion("5.0.0-0-23505065"));
    // "4.5.1-1234" becomes 004 005 001, three zero groups, then 000001234: three digits per
    // version part and nine for the build number.
    assertEquals(new BigInteger("004005001000000000000001234"),
        ProductVersionNormalizer.getNormalizedProductVersion("4.5.1-1234"));
    assertEquals(new BigInteger("005002001000030070000009876"),
        ProductVersionNormalizer.getNormalizedProductVersion("5.2.1.3.7-9876"));
  }

  @Test
  void rejectsComponentCountOutsideFourToSix() {
    // Three parts and seven parts both fall outside the accepted range of four to six.
    assertThrows(IllegalArgumentException.class, () -> ProductVersionNormalizer.getNormalizedProductVersion("5.0.1"));
    assertThrows(IllegalArgumentException.class,
        () -> ProductVersionNormalizer.getNormalizedProductVersion("1.2.3.4.5.6.7"));
  }
}
