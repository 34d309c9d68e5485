/*
 * Checks PasswordMasker on JSON text and on Java objects, where every masked value becomes
 * "*****". The cases cover key names, name/value pairs, license-shaped strings, JSON embedded in
 * string values or keys, field annotations, cyclic object graphs, pretty printing, and masking a
 * word in plain text.
 */
package com.elberen.vcf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PasswordMaskerTest {

  static class Account {
    String user = "bob";
    @SecureField
    String note = "hidden";
    @NonSecureField
    String passwordHint = "shown";
  }

  /**
   * Fields that can point back to the same instance, used to build cycles.
   */
  static class Node {
    String name = "n";
    Node next;
    List<Node> nodes;
  }

  @Test
  void masksSensitiveKeysInJsonText() {
    // "ca" and "dbPassword" are masked while "cat" is kept. Numbers, including the exponent form
    // 1.5e3, pass through unchanged.
    assertEquals("{\"ca\":\"*****\",\"cat\":\"c\",\"dbPassword\":\"*****\",\"n\":1,\"e\":1.5e3}",
        PasswordMasker.maskJsonSensitiveData("{\"ca\":\"a\",\"cat\":\"c\",\"dbPassword\":\"p\",\"n\":1,\"e\":1.5e3}"));
    assertEquals("{\"user\":\"bob\"}", PasswordMasker.maskJsonSensitiveData("{\"user\":\"bob\"}"));
    assertTrue(PasswordMasker.getDefaultSensitiveFieldNames().contains("pass"));
  }

  @Test
  void masksValueNamedByAPair() {
    // A pair whose name is "password" causes its sibling "value" to be masked.
    assertEquals("{\"name\":\"password\",\"value\":\"*****\"}",
        PasswordMasker.maskJsonSensitiveData("{\"name\":\"password\",\"value\":\"x\"}"));
  }

  @Test
  void masksLicenseShapedKeyAndValue() {
    // A key and a value with five hyphen-separated groups of five characters are both masked.
    String license = "AAAAA-22222-CCCCC-44444-EEEEE";
    assertEquals("{\"*****\":\"*****\"}",
        PasswordMasker.maskJsonSensitiveData("{\"" + license + "\":\"" + license + "\"}"));
  }

  @Test
  void masksInsideNestedJsonValue() {
    // The string value holds escaped JSON; the secret inside it is masked, and the escaping is
    // kept.
    assertEquals("{\"body\":\"{\\\"secret\\\":\\\"*****\\\"}\"}",
        PasswordMasker.maskJsonSensitiveData("{\"body\":\"{\\\"secret\\\":\\\"s\\\"}\"}"));
  }

  @Test
  void masksInsideKeyOnlyWhenAsked() {
    String input = "{\"{\\\"token\\\":\\\"t\\\"}\":\"v\"}";
    // With true, the JSON inside the key is masked as well; with false, the key text stays as it
    // was, and the value is masked in both cases.
    assertEquals("{\"{\\\"token\\\":\\\"*****\\\"}\":\"*****\"}", PasswordMasker.maskJsonSensitiveData(input, true));
    assertEquals("{\"{\\\"token\\\":\\\"t\\\"}\":\"*****\"}", PasswordMasker.maskJsonSensitiveData(input, false));
  }

  @Test
  void keepsSecureStringTypeMarker() {
    // The "secureString" type marker is left as it is, while the token is masked.
    assertEquals("{\"type\":\"secureString\",\"token\":\"*****\"}",
        PasswordMasker.maskJsonSensitiveData("{\"type\":\"secureString\",\"token\":\"t\"}"));
  }

  @Test
  void blankOrMalformedInputGivesEmpty() {
    // Blank text, malformed JSON and null each give an empty string rather than an exception.
    assertEquals("", PasswordMasker.maskJsonSensitiveData(" "));
    assertEquals("", PasswordMasker.maskJsonSensitiveData("{\"password\": oops"));
    assertEquals("", PasswordMasker.maskJsonSensitiveData((Object) null));
    assertEquals("", PasswordMasker.maskJsonPasswordPretty((Object) null));
  }

  @Test
  void maskJsonFieldValueAndPasswordPretty() {
    assertEquals("{\"password\":\"*****\",\"id\":\"7\"}",
        PasswordMasker.maskJsonFieldValue("{\"password\":\"p\",\"id\":\"7\"}", List.of("password")));
    assertEquals("{\"passphrase\":\"*****\"}", PasswordMasker.maskJsonPassword("{\"passphrase\":\"p\"}"));
    // The pretty form uses two-space indentation and a space after each colon.
    assertEquals("{\n  \"password\": \"*****\"\n}", PasswordMasker.maskJsonPasswordPretty("{\"password\":\"p\"}"));
  }

  @Test
  void masksObjectHonouringAnnotations() {
    assertEquals("{\"user\":\"bob\",\"note\":\"*****\",\"passwordHint\":\"shown\"}",
        PasswordMasker.maskJsonSensitiveData(new Account()));
    assertEquals("{\n  \"user\": \"bob\",\n  \"note\": \"*****\",\n  \"passwordHint\": \"shown\"\n}",
        PasswordMasker.maskJsonPasswordPretty(new Account()));
  }

  @Test
  void writesCyclicObjectWithoutItsCycle() {
    new PasswordMasker();
    new PasswordMasker();
    Node node = new Node();
    node.next = node;
    // The self-reference through next is left out, leaving only the name.
    assertEquals("{\"name\":\"n\"}", PasswordMasker.maskJsonSensitiveData(node, true));
    node.nodes = List.of(node);
    // Once the node also lists itself, even the name is dropped and the output is an empty object.
    assertEquals("{}", PasswordMasker.maskJsonSensitiveData(node, true));
  }

  @Test
  void masksWordInSentence() {
    // Every occurrence of the word is masked, and a blank word leaves the sentence unchanged.
    assertEquals("u=***** p=*****", PasswordMasker.maskWordInSentence("u=bob p=bob", "bob"));
    assertEquals("u=bob", PasswordMasker.maskWordInSentence("u=bob", " "));
  }
}
