package com.elberen.vcf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class UuidUtilsTest {

  @Test
  void generatesOrderedVersion7Uuids() {
    UUID first = UuidUtils.generateUuidv7();
    UUID second = UuidUtils.generateUuidv7();
    assertEquals(7, first.version());
    // Version 7 values sort by time as unsigned text; the hex form compares the same way.
    assertTrue(first.toString().compareTo(second.toString()) < 0);
  }
}
