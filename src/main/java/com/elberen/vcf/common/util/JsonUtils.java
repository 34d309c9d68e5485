package com.elberen.vcf.common.util;

import com.elberen.vcf.common.exception.InternalServiceException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.common.io.Resources;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;

/**
 * Static helpers over two shared Jackson mappers. Configuring either mapper at run time changes
 * behaviour for every caller in the process.
 */
@Slf4j
public class JsonUtils {

  /**
   * Default mapper. It handles java.time types and keeps Java field names as written. It ignores
   * JSON properties with no matching field and matches enum constants regardless of case, so
   * "active" binds to ACTIVE.
   */
  public static final ObjectMapper objectMapper = new ObjectMapper() {
    {
      registerModule(new JavaTimeModule());
      setPropertyNamingStrategy(PropertyNamingStrategies.LowerCamelCaseStrategy.INSTANCE);
      configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS);
    }
  };
  /**
   * Snake-case variant, so a field named pageSize maps to page_size. Unknown properties are
   * ignored here too, but no JavaTimeModule is registered, so java.time values are not handled as
   * objectMapper handles them.
   */
  public static final ObjectMapper snakeCaseObjectMapper = new ObjectMapper() {
    {
      setPropertyNamingStrategy(PropertyNamingStrategies.SnakeCaseStrategy.INSTANCE);
      configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
  };

  /**
   * Converts the {@code object} to a JSON string. In case of any error, `RuntimeException`
   * is thrown.
   * @param object a user object
   * @return a JSON string
   */
  public static String toJsonString(Object object) {
    try {
      return objectMapper.writeValueAsString(object);
    } catch (JsonProcessingException jpe) {
      throw new InternalServiceException("Failed to convert object to JSON string", jpe);
    }
  }

  /**
   * Serializes the object and masks sensitive values for logging. This never throws: any failure,
   * including in serialization, is logged as a warning and yields null.
   */
  public static String toJsonMaskedString(Object object) {
    try {
      String inputJson = toJsonString(object);
      return PasswordMasker.maskJsonSensitiveData(inputJson, true);
    } catch (Exception e) {
      log.warn("Failed to log masked input: {}", e.getMessage());
    }
    return null;
  }

  /**
   * Converts a JSON {@code json} to the specified {@code type}. In case of any error, `RuntimeException`
   * is thrown.
   * @param json a JSON string
   * @param type a user object type (must not be "null")
   * @return an object of type {@code type}
   */
  public static <T> T toObject(String json, Class<T> type) {
    try {
      return objectMapper.readValue(json, type);
    } catch (JsonProcessingException jpe) {
      throw new RuntimeException("Failed to convert json to object", jpe);
    }
  }

  /**
   * Converts an {@code object} to the specified {@code type}. In case of any error, `IllegalArgumentException`
   * is thrown.
   * @param object an object to be converted
   * @param type a user object type (must not be "null")
   * @return an object of type {@code type}
   */
  public static <T> T convertObject(Object object, Class<T> type) {
    // convertValue does not go through a JSON string, and a mismatch surfaces as
    // IllegalArgumentException rather than JsonProcessingException.
    return objectMapper.convertValue(object, type);
  }

  /**
   * Needed when the target type has type parameters, such as List<Foo>, which a Class cannot
   * express.
   */
  public static <T> T convertObject(Object object, TypeReference<T> type) {
    return objectMapper.convertValue(object, type);
  }

  /**
   * Returns a result of the JSONPath expression {@code jsonPath} evaluation against the {@code inputJson}.
   * @param inputJson input JSON
   * @param jsonPath JSONPath expression
   * @return evaluated result
   */
  public static Optional<String> readJsonPathAsString(String inputJson, String jsonPath) {
    try {
      // Several cases end in the catch and yield Optional.empty(): the cast fails for numbers,
      // lists, maps and booleans, a path may be missing, and a JSON null is rejected by
      // Optional.of.
      return Optional.of((String) JsonPath.read(inputJson, jsonPath));
    } catch (Exception e) {
      log.error("Error while evaluating JSON path : {}", e.getMessage(), e);
    }
    return Optional.empty();
  }

  /**
   * Returns a result of the JSONPath expression {@code jsonPath} evaluation against the {@code inputJson}.
   * @param inputJson input JSON
   * @param jsonPath JSONPath expression
   * @return evaluated result
   */
  public static Optional<Object> readJsonPath(String inputJson, String jsonPath) {
    try {
      // A path that exists but holds a null value also yields empty, because Optional.of throws on
      // null.
      return Optional.of(JsonPath.read(inputJson, jsonPath));
    } catch (Exception e) {
      log.error("Error while evaluating JSON path : {}", e.getMessage(), e);
    }
    return Optional.empty();
  }

  /**
   * Replaces all placeholders contained in the {@code object} json representation with values
   * from the {@code placeholderValues} map and returns an object of type {@code classType}.
   * @param object an object
   * @param placeholderPrefix a prefix of the placeholder string
   * @param placeholderSuffix a suffix of the placeholder string
   * @param placeholderValues a map with placeholder values
   * @return an object of type {@code classType} with placeholders replaced with actual values
   */
  public static <T> T resolvePlaceholders(Object object, String placeholderPrefix, String placeholderSuffix,
      Map<String, Object> placeholderValues, Class<T> classType) {
    // Placeholders are replaced in the object's JSON text, not in its fields, so values are
    // escaped as JSON string content and a quote or backslash reaches the field as written.
    String objectJson = toJsonString(object);
    // Any placeholder missing from placeholderValues throws instead of being left in the text.
    // Example: with prefix "${", suffix "}" and map {host: "a"}, the text "${host}" becomes "a".
    StringSubstitutor stringSubstitutor = new StringSubstitutor(key -> placeholderValues.get(key) == null
        ? null : StringEscapeUtils.escapeJson(placeholderValues.get(key).toString()))
        .setEnableUndefinedVariableException(true)
        .setVariablePrefix(placeholderPrefix)
        .setVariableSuffix(placeholderSuffix);
    String newObjectJson = stringSubstitutor.replace(objectJson);
    return toObject(newObjectJson, classType);
  }

  /**
    * Read an instance of class classType from a resource file.
    * @param classType The type of object to create.
    */
  public static <T> T readJsonFromResourceFile(String resourceName, Class<T> classType) {
    // This overload rethrows. The other three overloads log the error and return Optional.empty()
    // instead.
    try {
      // A missing resource makes Resources.getResource throw, which the catch below handles. The
      // content is decoded with the platform default charset.
      String content = Resources.toString(Resources.getResource(resourceName), Charset.defaultCharset());
      return objectMapper.readValue(content, classType);
    } catch (Exception ex) {
      String msg = String.format("Failed to create %s object from JSON resource : %s", classType, resourceName);
      log.error(msg, ex);
      throw new InternalServiceException(msg, ex);
    }
  }

  /**
   * Read an object of class {@code classType} from a resource file.
   * @param resourceName The file name
   * @param classType The type of object to create.
   * @param objectMapper An option to pass an Object mapper
   * @return An optional class instance if exists
   */
  public static <T> Optional<T> readJsonFromResourceFile(String resourceName, Class<T> classType, ObjectMapper objectMapper) {
    // The objectMapper parameter shadows the static field, so only the caller's mapper is used
    // here.
    try {
      String content = Resources.toString(Resources.getResource(resourceName), Charset.defaultCharset());
      return Optional.of(objectMapper.readValue(content, classType));
    } catch (Exception ex) {
      String msg = String.format("Failed to create %s object from JSON resource : %s", classType, resourceName);
      log.error(msg, ex);
      return Optional.empty();
    }
  }

  /**
   * Read an object of class {@code T} from a resource file.
   * @param resourceName The file name
   * @param typeReference The type of object to create.
   * @return An optional class instance if exists
   */
  public static <T> Optional<T> readJsonFromResourceFile(String resourceName, TypeReference<T> typeReference) {
    try {
      String content = Resources.toString(Resources.getResource(resourceName), Charset.defaultCharset());
      return Optional.of(objectMapper.readValue(content, typeReference));
    } catch (Exception ex) {
      String msg = String.format("Failed to create %s object from JSON resource : %s", typeReference, resourceName);
      log.error(msg, ex);
      return Optional.empty();
    }
  }

  /**
   * Read an object of type {@code typeReference} from a resource file.
   * @param resourceName The file name
   * @param typeReference The type of object to create.
   * @param objectMapper An option to pass an Object mapper
   * @return An optional class instance if exists
   */
  public static <T> Optional<T> readJsonFromResourceFile(String resourceName, TypeReference<T> typeReference, ObjectMapper objectMapper) {
    try {
      String content = Resources.toString(Resources.getResource(resourceName), Charset.defaultCharset());
      return Optional.of(objectMapper.readValue(content, typeReference));
    } catch (Exception ex) {
      String msg = String.format("Failed to create %s object from JSON resource : %s", typeReference, resourceName);
      log.error(msg, ex);
      return Optional.empty();
    }
  }

}
