package com.elberen.vcf.common.util;

import com.fatboyindustrial.gsonjavatime.Converters;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Masks password fields to avoid inadvertently logging passwords etc.
 */
@Slf4j
public class PasswordMasker {

    // Key used to identify the password
    public static final String PASSWORD_KEY = "password";
    // Key used to identify a key
    public static final String SECRET_KEY = "secret";
    // Key used to identify a private key
    public static final String PRIVATE_KEY = "privateKey";
    // Key used to identify a private key's passphrase
    public static final String PASSPHRASE_KEY = "passphrase";
    public static final String LICENSE_KEY = "license";
    public static final String SECURE_STRING_KEY = "secureString";
    public static final String STRING_KEY = "STRING";

    public static final String ACTIVATION_CODE = "downloadActivationCode";

    /**
     * Matches a license-shaped token: five groups of five word characters joined by four hyphens,
     * with no uppercase B, I, O, S or underscore. The lazy {4}? and {5}? still take exactly that
     * count. Example shape: AAAAA-22222-CCCCC-44444-EEEEE, 29 characters.
     */
    private static final String LICENSE_REGEX = "(((?![BIOS_])\\w){5}-){4}?((?![BIOS_])\\w){5}?";
    private static final Pattern LICENSE_PATTERN = Pattern.compile(LICENSE_REGEX);

    private static final String EMPTY_JSON_DOC = "{}";

    //any classes we want to exclude from serialization
    private static final String[] BLACKLISTED_TYPES =
            {"ch.qos", "org.slf4j", "java.util.concurrent",
                    "sun", "com.sun", "java.io", "java.security", "java.lang.Class$ReflectionData",
                    "brave", "io.micrometer", "zipkin2"};

    /**
     * Filled only when an instance is constructed. Until then it is empty, and every class lookup
     * goes to the per-walk map in dfsSearchForCyclicGraphFields.
     */
    private static Map<Class<?>, List<Field>> frequentUsedClassesToFields = new HashMap<>();
    /**
     * Lowercased names that flag a key when they appear anywhere inside it. Names also in the
     * exact-match set are left out here, so they flag only whole keys.
     */
    private static final Set<String> SUBSTRING_MATCH_SENSITIVE_FIELDS = new HashSet<>();
    /**
     * Reflective handle to Gson's private FieldAttributes.field. It is null when that field cannot
     * be found, and the exclusion strategy then reads the field through FieldUtils on every call.
     */
    private static volatile Field fieldAttributesFieldCache;

    static {
        for(String field : LoggingDataConstants.UNDECLARED_SECURE_FIELD_NAMES_EXTRA_CHECK) {
            String fieldLower = field.toLowerCase();
            if(!LoggingDataConstants.EXACT_MATCH_SENSITIVE_FIELDS.contains(fieldLower)) {
                SUBSTRING_MATCH_SENSITIVE_FIELDS.add(fieldLower);
            }
        }

        // cache FieldAttributes.field Field to avoid lookups on every exclusion strategy execution
        try {
            fieldAttributesFieldCache = FieldAttributes.class.getDeclaredField("field");
            fieldAttributesFieldCache.setAccessible(true);
        } catch (NoSuchFieldException e) {
            log.error("Failed to cache FieldAttributes.field - falling back to FieldUtils", e);
            fieldAttributesFieldCache = null;
        }
    }

    /**
     * Constructing an instance is what loads the field lists of the frequently used classes.
     */
    protected PasswordMasker() {
        init();
    }

    private static void init() {
        Map<Class<?>, List<Field>> fields = new HashMap<>();
        fields.put(String.class, getFieldsWithoutCaching(String.class).orElse(null));
        fields.put(Integer.class, getFieldsWithoutCaching(Integer.class).orElse(null));
        fields.put(Double.class, getFieldsWithoutCaching(Double.class).orElse(null));
        fields.put(Character.class, getFieldsWithoutCaching(Character.class).orElse(null));
        fields.put(List.class, getFieldsWithoutCaching(List.class).orElse(null));
        fields.put(Map.class, getFieldsWithoutCaching(Map.class).orElse(null));
        // Each construction fills its own map and then publishes it read-only.
        frequentUsedClassesToFields = Collections.unmodifiableMap(fields);
    }

    /**
     * Mask passwords in given Json string.
     * Basically removes all characters between quotes following "password" key.
     *
     * @param input Json string
     * @return password masked Json string
     */
    public static String maskJsonPassword(String input) {
        return maskJsonFieldValue(input, List.of(PASSWORD_KEY, SECRET_KEY, PASSPHRASE_KEY, PRIVATE_KEY));
    }

    public static String maskJsonPasswordPretty(Object input) {
        return input == null ? "" : maskJsonPasswordPretty(toJson(input));
    }

    /**
     * Mask sensitive data with asterisk in the given input object.
     * Basically removes all characters between quotes following "password", "secret" and "privateKey" keys.
     * By default, does not mask sensitive data in key while masking input values
     *
     * @param input An object containing sensitive data
     * @return Json string with masked password and other sensitive data. If input is null, returns an empty string.
     */
    public static String maskJsonSensitiveData(Object input) {
        return maskJsonSensitiveData(input, false);
    }

    /**
     * Mask sensitive data with asterisk in the given input object.
     * Basically removes all characters between quotes following "password", "secret", "privateKey" keys and
     * optionally from the object keys.
     *
     * @param input An object containing sensitive data
     * @param maskSensitiveDataInKey a boolean indicating whether sensitive data in keys should be masked
     * @return Json string with masked password and other sensitive data. If input is null, returns an empty string.
     */
    public static String maskJsonSensitiveData(Object input, boolean maskSensitiveDataInKey) {
        // Null input gives an empty string, not "null".
        if (input == null) {
            return "";
        }
        // Any failure, in serialization or masking, returns an empty string, so no partly masked
        // text escapes.
        try {
            return maskJsonSensitiveData(toJson(input), maskSensitiveDataInKey);
        } catch (Exception e) {
            // obfuscate the whole thing. this is one of the methods used at the end of exception handling,
            // better safe than sorry
            log.debug("Error occurred during masking json sensitive data: masking everything", e);
        }
        return "";
    }

    public static String maskJsonSensitiveData(String input) {
        return maskJsonFieldValue(input, getDefaultSensitiveFieldNames(), false);
    }

    /**
     * Mask sensitive data with asterisk in the given input object.
     * Basically removes all characters between quotes following the specified keys and optionally from the object keys.
     *
     * @param input An object containing sensitive data
     * @param maskSensitiveDataInKey a boolean indicating whether sensitive data in keys should be masked
     * @return Json string with masked password and other sensitive data.
     */
    public static String maskJsonSensitiveData(String input, boolean maskSensitiveDataInKey) {
        return maskJsonFieldValue(input, getDefaultSensitiveFieldNames(), false, maskSensitiveDataInKey);
    }

    public static String maskJsonPasswordPretty(String input) {
        return maskJsonFieldValue(input, List.of(PASSWORD_KEY, SECRET_KEY, PASSPHRASE_KEY, ACTIVATION_CODE), true);
    }

    /**
     * Mask the values of given field names with asterisk in given Json string.
     * Basically removes all characters between quotes following given keys along with some static
     * patterns like username and password.
     *
     * @param input  Json string
     * @param fields field names whose values need to be masked
     * @return sensitive data masked Json string
     */
    public static String maskJsonFieldValue(String input, List<String> fields) {
        return maskJsonFieldValue(input, fields, false);
    }

    /**
     * Whether a key is masked is decided by isSensitiveField, not by fields. fields is only handed
     * on when a string value holds nested JSON. Any parse or write failure returns an empty string
     * rather than partial output.
     */
    public static String maskJsonFieldValue(String input, List<String> fields, boolean prettyPrint, boolean maskSensitiveDataInKey ) {
        // if input is blank, return
        if (StringUtils.isBlank(input)) {
            return "";
        }

        // Fast path. The whole input is tested as one string, so it is parsed only if it contains
        // a sensitive name or the explicit secure tag, or if find() sees a license-shaped run
        // anywhere. The matches() calls below need whole keys and values instead.
        Matcher licenseMatcher = LICENSE_PATTERN.matcher(input);
        // if nothing to mask, return
        if (!isSensitiveField(input) && !licenseMatcher.find()) {
            return input;
        }

        try (JsonReader reader = new JsonReader(new StringReader(input))) {
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);

            if (prettyPrint) {
                jsonWriter.setIndent("  ");
            }

            // Holds the most recent key and is not cleared after its value. So every string in an
            // array under a sensitive key is masked: {"password":["a","b"]} gives
            // ["*****","*****"].
            String currentName = null;
            // Set when a string value itself looks sensitive, and it masks the next string value.
            // This covers pairs like {"name":"password","value":"x"}. Cleared once used.
            boolean passwordFound = false;
            JsonToken peek = reader.peek();
            // Peeks again on every pass and stops once the top-level value has closed and
            // END_DOCUMENT is reported.
            while (peek != JsonToken.END_DOCUMENT) {
                peek = reader.peek();
                switch (peek) {
                    case BEGIN_ARRAY:
                        reader.beginArray();
                        jsonWriter.beginArray();
                        break;
                    case END_ARRAY:
                        reader.endArray();
                        jsonWriter.endArray();
                        break;
                    case BEGIN_OBJECT:
                        reader.beginObject();
                        jsonWriter.beginObject();
                        break;
                    case END_OBJECT:
                        reader.endObject();
                        jsonWriter.endObject();
                        break;
                    case NAME:
                        // The unstripped name stays in currentName, so an explicit secure or
                        // non-secure prefix still decides masking in the STRING case.
                        currentName = reader.nextName();
                        // A license-shaped key is itself hidden.
                        if (LICENSE_PATTERN.matcher(currentName).matches()) {
                            jsonWriter.name(LoggingDataConstants.MASKED_PASSWORD);
                        }
                        else if(maskSensitiveDataInKey) {
                            // A key that Gson reads as JSON has its own sensitive values masked.
                            // Prefixes are not stripped on this path.
                            if(checkIfNameIsJsonObject(currentName)) {
                                log.debug("Nested JSON Object present in key");
                                currentName = maskJsonFieldValue(currentName, getDefaultSensitiveFieldNames(), false);
                                jsonWriter.name(currentName);
                            }
                            else {
                                jsonWriter.name(stripInternalPrefixesFromName(currentName));
                            }
                        } else {
                            jsonWriter.name(stripInternalPrefixesFromName(currentName));
                        }
                        break;
                    case STRING:
                        // The value is discarded with skipValue; here the key alone decides
                        // masking.
                        if(currentName != null && isSensitiveField(currentName)) {
                            reader.skipValue();
                            jsonWriter.value(LoggingDataConstants.MASKED_PASSWORD);
                            break;
                        }
                        String value = reader.nextString();

                        //Check if value contains a JSON string and recursively mask values of sensitive fields
                        boolean isValidJson = false;
                        // A string value that starts with { or [ is masked recursively with the
                        // caller's fields. If that call fails it returns an empty string, which is
                        // written in its place. Non-JSON text makes peek throw and is left as is.
                        try {
                            JsonReader jsonReader = new JsonReader(new StringReader(value));
                            if (jsonReader.peek().equals(JsonToken.BEGIN_OBJECT) || jsonReader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                                isValidJson = true;
                                value = maskJsonFieldValue(value, fields);
                            }
                        } catch (Exception ex) {
                            // not a JSON String, do nothing
                        }

                        // These type markers are written as is and leave passwordFound unchanged.
                        if (currentName != null && ((currentName.equals("type") && value.equals(SECURE_STRING_KEY) || (currentName.equals("datatype") && value.equals(STRING_KEY))))) {
                              log.debug("Current name is {} and value is {}",currentName,value);
                             jsonWriter.value(value);
                             break;
                        }

                        // A whole value shaped like a license key is masked at once.
                        if (LICENSE_PATTERN.matcher(value).matches()) {
                            passwordFound = true;
                        }
                        if (passwordFound) {
                            jsonWriter.value(LoggingDataConstants.MASKED_PASSWORD);
                            passwordFound = false;
                        } else {
                            passwordFound = isSensitiveField(value);
                            jsonWriter.value(value);
                            // A value that held nested JSON was already masked inside, so it never
                            // masks the next value.
                            if (isValidJson) {
                                passwordFound = false;
                            }
                        }
                        break;
                    case NUMBER:
                        // The reader has checked the number, so its text is written unchanged.
                        jsonWriter.jsonValue(reader.nextString());
                        break;
                    case BOOLEAN:
                        jsonWriter.value(reader.nextBoolean());
                        break;
                    case NULL:
                        reader.skipValue();
                        jsonWriter.nullValue();
                        break;
                    default:
                        break;
                }
            }
            // Closing flushes the writer; the buffer is read only after this.
            jsonWriter.close();

            return stringWriter.toString();
        } catch (MalformedJsonException e) {
            // the whole string is obfuscated in such a case and nothing sensitive should be logged
            log.debug("Non-json sensitive data detected: masking everything", e);
        } catch (Exception e) {
            // obfuscate the whole thing. this is one of the methods used at the end of exception handling,
            // better safe than sorry
            log.debug("An unexpected error occurred while masking sensitive data: masking everything", e);
        }
        // return empty here so that a full stack-trace (which could contain sensitive info) is not logged for this
        return "";
    }

    /**
     * Mask the values of given field names with asterisk in given Json string.
     * Basically removes all characters between quotes following given keys along with some static
     * patterns like username and password.
     *
     * @param input  input Json string
     * @param fields field names whose values need to be masked
     * @param prettyPrint Output with indentations in json object
     * @return sensitive data masked Json string
     */
    public static String maskJsonFieldValue(String input, List<String> fields, boolean prettyPrint) {
        return maskJsonFieldValue(input, fields, prettyPrint, false);
    }

    /**
     * Check if the given field is one of the known fields that could contain sensitive data and thus
     * should be masked before logging.
     * @param input input field name to check
     * @return {@code true} if the given field is secure and {@code false} if not secure
     */
    static boolean isSensitiveField(String input) {
        // see explicit tag docs for why THIS field checks this explicit tag first.
        // for other checks, precedence is not necessary
        if(input.startsWith(LoggingDataConstants.EXPLICIT_NON_SECURE_FIELD_PREFIX)) {
            // The non-secure prefix wins over every other rule, even an exact sensitive name.
            return false;
        }

        // The name lists are lowercased, so the exact and substring checks ignore case.
        String inputLowered = input.toLowerCase();

        if(LoggingDataConstants.EXACT_MATCH_SENSITIVE_FIELDS.contains(inputLowered)) {
            return true;
        }

        boolean result = SUBSTRING_MATCH_SENSITIVE_FIELDS.stream().anyMatch(inputLowered::contains);
        if (result) {
            return true;
        }

        // The secure prefix counts anywhere in the text and is case-sensitive. That also lets a
        // whole JSON document with a tagged key pass the fast path in maskJsonFieldValue.
        return input.contains(LoggingDataConstants.EXPLICIT_SECURE_FIELD_PREFIX);
    }

    /**
     * Mask sensitive word in given sentence with asterisk.
     * This is useful for values which are not json or cannot be easily process with mask json method.
     *
     * @param sentence   String
     * @param wordToMask String to be masked.
     * @return If both sentence and wordToMask are not blank, returns masked sentence,
     * otherwise returns sentence itself
     */
    public static String maskWordInSentence(String sentence, String wordToMask) {
        if (StringUtils.isBlank(sentence) || StringUtils.isBlank(wordToMask)) {
            return sentence;
        }
        // Pattern.quote makes wordToMask literal, and every case-sensitive occurrence is replaced.
        // For example, "u=bob p=bob" with "bob" gives "u=***** p=*****".
        return sentence.replaceAll(Pattern.quote(wordToMask), LoggingDataConstants.MASKED_PASSWORD);
    }

    public static List<String> getDefaultSensitiveFieldNames() {
        return LoggingDataConstants.UNDECLARED_SECURE_FIELD_NAMES_EXTRA_CHECK_LIST;
    }

    /**
     * Serializes src with cyclic, unreadable or blacklisted fields left out. Returns "{}" when the
     * graph is too large to walk or Gson fails.
     */
    static String toJson(Object src) {
        // find fields forming cycles (or otherwise problematic) so they can be skipped during serialization
        // TODO emit a metric to alert us to when this occurs.
        Set<Field> fields = dfsSearchForCyclicGraphFields(src);

        if (fields == null) {
            // this should only occur if object is huge, suspected to be an error
            log.debug("Object of type {} too big: masking everything", src.getClass());
            return EMPTY_JSON_DOC;
        }

        try {
            // Registers adapters for java.time types, so those are not serialized by reflection.
            GsonBuilder gsonBuilder = Converters.registerAll(new GsonBuilder());
            // Adds the explicit tags to annotated field names; maskJsonFieldValue later reads and
            // strips them.
            gsonBuilder.setFieldNamingStrategy(new FieldNamingStrategyForSecureFieldAnnotation());
            gsonBuilder.addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                    try {
                        Object fieldToSkip;

                        // this removes the reflection path sub-optimality to some extent
                        if (fieldAttributesFieldCache != null) {
                            // Matching is on the Field itself, so a field flagged on one instance
                            // is skipped in every instance of its class.
                            fieldToSkip = fieldAttributesFieldCache.get(fieldAttributes);
                        } else {
                            fieldToSkip = FieldUtils.readDeclaredField(fieldAttributes, "field", true);
                        }

                        return fields.contains(fieldToSkip);
                    } catch (IllegalAccessException e) {
                        // shouldn't happen since we ensured we'll be able to read the field
                        log.debug(e.getMessage(), e);
                        // An unreadable handle skips the field rather than serialize it.
                        return true;
                    }
                }

                @Override
                public boolean shouldSkipClass(Class<?> aClass) {
                    // Whole classes are never skipped; exclusion is per field only.
                    return false;
                }
            });
            Gson g = gsonBuilder.create();
            return g.toJson(src);
        } catch (Exception | StackOverflowError e) {
            //some internal thing inside gson threw some exception, obfuscate the whole thing
            // A StackOverflowError comes from a cycle the walk cannot see, such as one through a List.
            log.debug("Exception occurred during serialization: masking everything", e);
        }

        return EMPTY_JSON_DOC;
    }


    /**
     * Remove explicit tags from input name if present, to align properly with key-masking.
     *
     * @param name - name of the field.
     * @return name with explicit tag information removed.
     */
    private static String stripInternalPrefixesFromName(String name) {
        // At most one prefix is removed, and the secure one is checked first.
        if(name.startsWith(LoggingDataConstants.EXPLICIT_SECURE_FIELD_PREFIX)) {
            return name.substring(LoggingDataConstants.EXPLICIT_SECURE_FIELD_PREFIX.length());
        }
        else if(name.startsWith(LoggingDataConstants.EXPLICIT_NON_SECURE_FIELD_PREFIX)) {
            return name.substring(LoggingDataConstants.EXPLICIT_NON_SECURE_FIELD_PREFIX.length());
        }

        return name;
    }

    /**
     * Naming strategy used to insert specific information into the object structure to assist in masking.
     *
     * An example use case: if a field's value is usually not sensitive information, but has an instance or instances
     * where its value should be masked, then something like this is possible:
     *
     * @SecureField
     * public String someCredentialPotentially;
     *
     */
    static class FieldNamingStrategyForSecureFieldAnnotation implements FieldNamingStrategy {

        /**
         * The first SecureField or NonSecureField in declared order decides the prefix; a field
         * with neither keeps its name. Only annotations on the field itself count.
         */
        @Override
        public String translateName(Field f) {
            String fieldName = f.getName();
            Annotation[] annotations = f.getDeclaredAnnotations();

            if (annotations != null) {
                for (final Annotation annotation : annotations) {
                    if (annotation instanceof SecureField) {
                        // add prefix to the field name so that the field can be uniquely identified during masking
                        return LoggingDataConstants.EXPLICIT_SECURE_FIELD_PREFIX + fieldName;
                    }
                    else if(annotation instanceof NonSecureField) {
                        return LoggingDataConstants.EXPLICIT_NON_SECURE_FIELD_PREFIX + fieldName;
                    }
                }
            }
            return fieldName;
        }
    }


    /**
     * Iterative depth-first walk over the object graph by reflection, where each stacked object
     * maps to the index of its next field. A field is flagged when reading it fails, when its
     * value is already on the current path, or when its runtime class name starts with a
     * blacklisted prefix. Returns null after 100,000 steps or 10,000 finished objects.
     */
    static Set<Field> dfsSearchForCyclicGraphFields(Object input) {
        Set<Field> problematicFields = new HashSet<>();
        // Only its size is used, as a bound, and an object reached again by another path is walked
        // again. Being a HashSet, it counts by equals, so equal objects count once.
        Set<Object> checkedObjects = new HashSet<>();

        ArrayDeque<Object> recursionStack = new ArrayDeque<>(64);
        // Keyed by identity, so path membership is by reference and a type's equals never decides
        // a cycle.
        IdentityHashMap<Object, Integer> recursionStackIndexes = new IdentityHashMap<>();

        Map<Class<?>, List<Field>> classToFieldsMap = new HashMap<>();
        Map<Class<?>, Boolean> cachedAnonymousClassesState = new HashMap<>();
        Map<Class<?>, String> cachedClassCanonicalNames = new HashMap<>();

        recursionStack.add(input);
        recursionStackIndexes.put(input, 0);
        int iterationCount = 0;

        while (!recursionStack.isEmpty()) {
            // Holds because an object is pushed only when it is not already on the path.
            assert recursionStack.size() == recursionStackIndexes.size();

            // do not remove from the stack yet
            Object obj = recursionStack.getLast();

            Class<?> currentclz = obj.getClass();
            List<Field> fields = getFieldsWithCaching(classToFieldsMap, currentclz);

            int index = recursionStackIndexes.get(obj);
            // Every pass counts, whether it visits a field or backtracks.
            if(iterationCount++ > 100_000) {
                return null;
            }

            // A class with no fields is a leaf and is popped on its first pass.
            if (fields == null || index >= fields.size()) {
                // at the end of the fields (or class has no fields) -> no children; backtrack from here
                recursionStack.removeLast();
                recursionStackIndexes.remove(obj);
                checkedObjects.add(obj);
                if (checkedObjects.size() > LoggingDataConstants.MAX_NUMBER_OF_OBJECTS_TO_CHECK) {
                    return null;
                }
            } else {
                // still have more fields -> maybe children, let's check

                Field f = fields.get(index);
                // Advanced before the checks below, so every continue moves on to the next field.
                recursionStackIndexes.put(obj, index + 1);

                if (problematicFields.contains(f)) {
                    continue;
                }

                Class<?> clazz = f.getType();

                // Decided by the declared type, so a field declared as Object is walked whatever
                // it holds.
                if (clazz.isAnnotation() || isAnonymous(cachedAnonymousClassesState, clazz) ||
                        clazz.isEnum() || clazz.isPrimitive()) {
                    // we skip any field which is  :-
                    // 1. We are not interested in annotation fields as of now.
                    // 2. anonymous class fields, we dont know how to handle issue related to them. TODO
                    // 3. enum types are always of constant reference hence skipping them
                    // 4. primitive fields are happily copied in a deep copy operation as they are just raw values. not references.
                    continue;
                }

                Object nextChild = null;
                try {
                    nextChild = FieldUtils.readField(f, obj, true);
                } catch (Exception e) {
                    // shouldn't happen since we get the field from this object's class, can access it, and are reading from this object
                    log.debug(e.getMessage(), e);
                    problematicFields.add(f);
                }

                // A field whose read failed also arrives here as null and is already flagged.
                if (nextChild == null) {
                    // no node? no cycles.
                    continue;
                }

                // The value is an ancestor on the current path, so following it would loop.
                if (recursionStackIndexes.containsKey(nextChild)) {
                    problematicFields.add(f);
                } else {
                    // The canonical name is null for local and anonymous classes, and such values
                    // are never blacklisted.
                    String clazzName = getCachedCanonicalNames(cachedClassCanonicalNames, nextChild.getClass());
                    if (isClassBlacklisted(clazzName)) {
                        problematicFields.add(f);
                    } else {
                        recursionStackIndexes.put(nextChild, 0);
                        recursionStack.add(nextChild);
                    }
                }
            }
        }

        return problematicFields;
    }

    private static boolean isAnonymous(Map<Class<?>, Boolean> cachedAnonymousClassesState, Class clazz) {
        Boolean isAnonymous = cachedAnonymousClassesState.get(clazz);
        if (null == isAnonymous) {
            isAnonymous = clazz.isAnonymousClass();
            cachedAnonymousClassesState.put(clazz, isAnonymous);
        }
        return isAnonymous;
    }

    /**
     * Prefers the shared map, then this walk's own map. Empty lists are fetched again each time,
     * because the emptiness check treats them as uncached.
     */
    private static List<Field> getFieldsWithCaching(Map<Class<?>, List<Field>> classToFieldsMap, Class<?> currentclz) {
        List<Field> frequentlyUsedClassesfields = frequentUsedClassesToFields.get(currentclz);
        if (CollectionUtils.isNotEmpty(frequentlyUsedClassesfields)) {
            return frequentlyUsedClassesfields;
        } else {
            List<Field> fields = classToFieldsMap.get(currentclz);
            if (CollectionUtils.isEmpty(fields)) {
                fields = getFieldsWithoutCaching(currentclz).orElse(null);
                classToFieldsMap.put(currentclz, fields);
            }
            return fields;
        }
    }

    private static Optional<List<Field>> getFieldsWithoutCaching(Class<?> currentclz) {
        // Includes inherited, non-public and static fields.
        return Optional.ofNullable(FieldUtils.getAllFieldsList(currentclz));
    }

    private static boolean isClassBlacklisted(String name) {
        if (name == null) {
            return false;
        }
        // Prefix match on the canonical name, so subpackages and nested classes are covered too.
        for (String s : BLACKLISTED_TYPES) {
            if (name.startsWith(s)) {
                return true;
            }
        }
        return false;
    }

    private static String getCachedCanonicalNames(Map<Class<?>, String> cachedClassCanonicalNames, Class clz) {
        String canonicalName = cachedClassCanonicalNames.get(clz);
        if (null == canonicalName) {
            canonicalName = clz.getCanonicalName();
            cachedClassCanonicalNames.put(clz, canonicalName);
        }
        return canonicalName;
    }
    
    /**
     * True when Gson reads the key as an object, array, number or boolean, e.g. {"a":1} as a map.
     * Malformed input counts as not JSON.
     */
    private static boolean checkIfNameIsJsonObject(String jsonInput) {
        Gson gson = new Gson();
        try{
            // An empty or blank key reads as null, which is not JSON.
            Object jsonObj = gson.fromJson(jsonInput, Object.class);
            if(jsonObj != null && !jsonObj.getClass().equals(String.class))
                return true;
            return false;
            
        }
        catch(JsonSyntaxException ex){
            return false;
        }
    }

}
