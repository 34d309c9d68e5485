/*
 * Checks the static JsonUtils helpers against the nested records used as fixtures: writing, masked
 * writing, reading, converting, JSON path lookup, placeholder resolution and classpath resource
 * loading. Each test compares a result with an expected record or JSON string, which works because
 * records compare by their components. Failures show up as an exception type, a null result or an
 * empty Optional, depending on the overload. The shared objectMapper and snakeCaseObjectMapper
 * fields are passed as arguments and are also used to show how each one names properties.
 */
package com.elberen.vcf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elberen.vcf.common.exception.InternalServiceException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class JsonUtilsTest {

  /**
   * Two constants; the read test relies on the lower-case text "retired" matching RETIRED.
   */
  enum Status { ACTIVE, RETIRED }

  record Item(String name, Status status) {
  }

  /**
   * One camelCase component, so the key each mapper writes shows its naming strategy.
   */
  record Page(Integer pageSize) {
  }

  /**
   * The password component is the one masked writing is expected to blank out, while user stays
   * readable.
   */
  record Login(String user, String password) {
  }

  @Test
  void toJsonStringWritesAndWrapsFailure() {
    // Fields are written in record component order, and the enum is written as its constant name.
    assertEquals("{\"name\":\"disk\",\"status\":\"ACTIVE\"}",
        JsonUtils.toJsonString(new Item("disk", Status.ACTIVE)));
    // A plain Object has no properties, which Jackson refuses to write.
    assertThrows(InternalServiceException.class, () -> JsonUtils.toJsonString(new Object()));
  }

  @Test
  void toJsonMaskedStringMasksAndNeverThrows() {
    // The value "s3cret" becomes exactly five asterisks, so the mask does not reveal the secret's
    // length.
    assertEquals("{\"user\":\"bob\",\"password\":\"*****\"}",
        JsonUtils.toJsonMaskedString(new Login("bob", "s3cret")));
    // toJsonString throws for a plain Object, but the masked form returns null instead.
    assertNull(JsonUtils.toJsonMaskedString(new Object()));
  }

  @Test
  void toObjectIgnoresUnknownAndMatchesEnumInAnyCase() {
    // The unknown size property is skipped rather than failing the read, and "retired" still maps
    // to RETIRED despite its case.
    Item item = JsonUtils.toObject("{\"name\":\"disk\",\"status\":\"retired\",\"size\":3}", Item.class);
    assertEquals(new Item("disk", Status.RETIRED), item);
    // For malformed text the test requires only a RuntimeException, not any particular subclass.
    assertThrows(RuntimeException.class, () -> JsonUtils.toObject("{not json", Item.class));
  }

  @Test
  void convertObjectToClassAndTypeReference() {
    // Map keys act as property names, and the string "ACTIVE" is converted to the enum constant.
    assertEquals(new Item("disk", Status.ACTIVE),
        JsonUtils.convertObject(Map.of("name", "disk", "status", "ACTIVE"), Item.class));
    // The anonymous TypeReference subclass keeps List<Item> at run time, so each map becomes an
    // Item rather than staying a map; the absent status becomes null.
    List<Item> items = JsonUtils.convertObject(List.of(Map.of("name", "a")), new TypeReference<List<Item>>() { });
    assertEquals(List.of(new Item("a", null)), items);
  }

  @Test
  void readJsonPath() {
    String json = "{\"host\":{\"name\":\"h1\",\"port\":443}}";
    assertEquals(Optional.of("h1"), JsonUtils.readJsonPathAsString(json, "$.host.name"));
    // A number is not a String, so the string form is empty while the general form reads it.
    assertEquals(Optional.empty(), JsonUtils.readJsonPathAsString(json, "$.host.port"));
    // The general form returns the number as an Integer, and a path that matches nothing gives an
    // empty Optional rather than an exception.
    assertEquals(Optional.of(443), JsonUtils.readJsonPath(json, "$.host.port"));
    assertEquals(Optional.empty(), JsonUtils.readJsonPath(json, "$.host.missing"));
  }

  @Test
  void resolvePlaceholdersFillsValuesAndRejectsMissingOnes() {
    // "<<n>>" is marked off by the given prefix and suffix and replaced by the map's value for key
    // n.
    Item item = JsonUtils.resolvePlaceholders(new Item("<<n>>", Status.ACTIVE), "<<", ">>",
        Map.of("n", "disk"), Item.class);
    assertEquals(new Item("disk", Status.ACTIVE), item);
    // A value containing a backslash and double quotes comes back unchanged in the record.
    assertEquals(new Item("C:\\a \"b\"", Status.ACTIVE), JsonUtils.resolvePlaceholders(
        new Item("<<n>>", Status.ACTIVE), "<<", ">>", Map.of("n", "C:\\a \"b\""), Item.class));
    // A placeholder whose key, other, has no entry in the map makes the call throw.
    assertThrows(IllegalArgumentException.class, () -> JsonUtils.resolvePlaceholders(
        new Item("<<other>>", Status.ACTIVE), "<<", ">>", Map.of("n", "disk"), Item.class));
  }

  @Test
  void readJsonFromResourceFileOverloads() {
    Item expected = new Item("disk", Status.ACTIVE);
    assertEquals(expected, JsonUtils.readJsonFromResourceFile("sample-item.json", Item.class));
    // The overload that takes a mapper wraps the same record in an Optional instead of returning
    // it bare.
    assertEquals(Optional.of(expected),
        JsonUtils.readJsonFromResourceFile("sample-item.json", Item.class, JsonUtils.objectMapper));
    assertEquals(Optional.of(expected),
        JsonUtils.readJsonFromResourceFile("sample-item.json", new TypeReference<Item>() { }));
    // Read as a map with the snake-case mapper, the resource also holds an extra property set to
    // true, which the Item reads above drop.
    Optional<Map<String, Object>> map = JsonUtils.readJsonFromResourceFile("sample-item.json",
        new TypeReference<Map<String, Object>>() { }, JsonUtils.snakeCaseObjectMapper);
    assertEquals(true, map.orElseThrow().get("extra"));
  }

  @Test
  void readJsonFromMissingResource() {
    // Only the overload taking just a Class throws for a missing resource; the three Optional
    // overloads below return empty.
    assertThrows(InternalServiceException.class,
        () -> JsonUtils.readJsonFromResourceFile("missing.json", Item.class));
    assertTrue(JsonUtils.readJsonFromResourceFile("missing.json", Item.class, JsonUtils.objectMapper).isEmpty());
    assertTrue(JsonUtils.readJsonFromResourceFile("missing.json", new TypeReference<Item>() { }).isEmpty());
    assertTrue(JsonUtils.readJsonFromResourceFile("missing.json", new TypeReference<Item>() { },
        JsonUtils.objectMapper).isEmpty());
  }

  @Test
  void sharedMappersNameFieldsTheirWay() throws Exception {
    // The snake-case mapper writes pageSize as page_size, while the default mapper keeps the Java
    // name.
    assertEquals("{\"page_size\":5}", JsonUtils.snakeCaseObjectMapper.writeValueAsString(new Page(5)));
    assertEquals("{\"pageSize\":5}", JsonUtils.objectMapper.writeValueAsString(new Page(5)));
  }
}
