/*
 * Checks UriUtils.buildUri, which joins a scheme, host text with an optional port and base path, a
 * path, a query and a fragment into a URI. It also checks that malformed host text and null
 * arguments are rejected.
 */
package com.elberen.vcf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;
import java.net.URISyntaxException;

import org.junit.jupiter.api.Test;

class UriUtilsTest {

  @Test
  void buildsUriFromHostPortPathQueryAndFragment() throws Exception {
    // The leading space and the trailing slash of the host text are dropped, and "/api/" joins
    // "v1/items" with a single slash.
    assertEquals(URI.create("https://localhost:8443/api/v1/items?page=2#top"),
        UriUtils.buildUri("https", " localhost:8443/api/", "v1/items", "page=2", "top"));
    assertEquals(URI.create("http://example.com"), UriUtils.buildUri("http", "example.com"));
    assertEquals(URI.create("http://example.com/v1"), UriUtils.buildUri("http", "example.com", "v1", null, null));
  }

  @Test
  void rejectsMalformedHostInput() {
    // An extra colon, an empty port, a non-numeric port, a port of 70000 and a port of 0 each
    // throw URISyntaxException.
    for (String host : new String[] {"a:1:2", "host:", "host:abc", "host:70000", "host:0"}) {
      assertThrows(URISyntaxException.class, () -> UriUtils.buildUri("https", host), host);
    }
    // A null scheme or a null host throws IllegalArgumentException instead.
    assertThrows(IllegalArgumentException.class, () -> UriUtils.buildUri(null, "host"));
    assertThrows(IllegalArgumentException.class, () -> UriUtils.buildUri("https", null));
  }
}
