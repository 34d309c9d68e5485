/*
 * Checks that a mapper built by ObjectMapperUtils.createObjectMapper with snake-case naming writes
 * a LocalDate as ISO date text under a snake_case key. It also checks that the mapper reads that
 * text back while skipping an unknown property.
 */
package com.elberen.vcf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class ObjectMapperUtilsTest {

  record Event(LocalDate startDate) {
  }

  @Test
  void createObjectMapperWritesDatesAsTextWithTheGivenNaming() throws Exception {
    ObjectMapper mapper = ObjectMapperUtils.createObjectMapper(PropertyNamingStrategies.SNAKE_CASE);
    assertEquals("{\"start_date\":\"2024-01-02\"}", mapper.writeValueAsString(new Event(LocalDate.of(2024, 1, 2))));
    assertEquals(new Event(LocalDate.of(2024, 1, 2)),
        mapper.readValue("{\"start_date\":\"2024-01-02\",\"unknown\":1}", Event.class));
  }
}
