/*
 * Builds a new Jackson mapper on each call, using the caller's naming strategy, ignoring unknown
 * properties and writing dates as text instead of timestamps.
 */
package com.elberen.vcf.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;

public class ObjectMapperUtils {

  public static ObjectMapper createObjectMapper(PropertyNamingStrategy namingStrategy) {
    ObjectMapper ob = new ObjectMapper();
    // Modules are found on the classpath, so date and time support depends on which Jackson
    // modules are present.
    ob.findAndRegisterModules();
    ob.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    ob.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
    ob.setPropertyNamingStrategy(namingStrategy);
    return ob;
  }

}
