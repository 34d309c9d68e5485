package com.elberen.vcf.common.util.validator;

import com.elberen.vcf.common.exception.InvalidUrlFormatException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * UrlValidator is a utility class that provides methods for validating URL strings.
 * It ensures that the provided URL strings are well-formed and conform to allowed schemes and formats.
 *
 * <p>This class provides static methods to validate a URL string against a set of allowed schemes and
 * performs basic checks to ensure the URL is not empty, not too long, and does not contain unwanted components.</p>
 *
 * <p>Usage example:</p>
 * <pre>
 * {@code
 * try {
 *     UrlValidator.validateUrlString("https://example.com/path");
 *     // If the URL is valid, proceed with further processing.
 * } catch (InvalidUrlFormatException e) {
 *     // Handle the exception.
 * }
 * }
 * </pre>
 */
@Slf4j
public class UrlValidator {

    // Define a maximum URL length to prevent excessively long URLs (e.g., 2048 characters).
    private static final int MAX_URL_LENGTH = 2048;

    // Define a set of allowed URL schemes.
    private static final Set<String> DEFAULT_ALLOWED_SCHEMES;

    // Initialize the allowed schemes with HTTPS and HTTP.
    static {
        Set<String> schemes = new HashSet<>();
        schemes.add("https");
        schemes.add("http");
        // The set is unmodifiable, so a caller cannot widen the default schemes.
        DEFAULT_ALLOWED_SCHEMES = Collections.unmodifiableSet(schemes);
    }

    /**
     * Validates a URL string using the default allowed schemes (HTTPS and HTTP).
     *
     * @param urlString to validate.
     * @return The original URL string if it's valid.
     * @throws InvalidUrlFormatException if the URL string is invalid.
     */
    public static String validateUrlString(String urlString) {
        // Only http and https pass here. Any other scheme needs the two-argument overload.
        return validateUrlString(urlString, DEFAULT_ALLOWED_SCHEMES);
    }

    /**
     * Validates a URL string against a specified set of allowed schemes.
     *
     * @param urlString      to validate.
     * @param allowedSchemes is a set of allowed URL schemes (e.g., "https", "http").
     * @return The original URL string if it's valid.
     * @throws InvalidUrlFormatException if the URL string is invalid according to the specified schemes.
     */
    public static String validateUrlString(String urlString, Set<String> allowedSchemes) {
        // 1. Check for null or empty
        if (urlString == null || urlString.trim().isEmpty()) {
            // trim() makes a whitespace-only string count as empty, but the length check below
            // counts the untrimmed string.
            String errString = "URL string cannot be null or empty.";
            log.error(errString);
            throw new InvalidUrlFormatException(errString);
        }

        // 2. Check length to prevent excessively long URLs
        if (urlString.length() > MAX_URL_LENGTH) {
            String errString = String.format(
                    "URL length exceeds maximum allowed (%d characters). Current length: %d characters.",
                    MAX_URL_LENGTH, urlString.length());
            log.error(errString);
            throw new InvalidUrlFormatException(errString);
        }

        // 3. Try to parse the URL using java.net.URI for authoritative validation
        URI uri;
        try {
            // java.net.URI rejects illegal characters such as unescaped spaces, which surface here
            // as URISyntaxException.
            uri = new URI(urlString);
        } catch (URISyntaxException e) {
            String errString = "Invalid URL format: " + urlString;
            log.error(errString);
            throw new InvalidUrlFormatException(errString, e);
        }

        // 4. Check for absolute URI (must have a scheme)
        if (!uri.isAbsolute()) {
            // Relative references such as "/path" or "example.com" parse successfully, so they are
            // rejected here for having no scheme.
            String errString = "URL must be absolute.";
            log.error(errString);
            throw new InvalidUrlFormatException(errString);
        }

        // 5. Check for allowed schemes
        String scheme = uri.getScheme();
        if (scheme == null) {
            String errString = "URL scheme is missing.";
            log.error(errString);
            throw new InvalidUrlFormatException(errString);
        }

        // The scheme is lowercased, so "HTTPS" matches. allowedSchemes must therefore hold
        // lowercase entries, and a null set throws NullPointerException.
        if (!allowedSchemes.contains(scheme.toLowerCase())) {
            String errString = "URL scheme '" + scheme + "' is not allowed.";
            log.error(errString);
            throw new InvalidUrlFormatException(errString);
        }

        // 6. Check if the URI has user info (e.g., user:password@example.com)
        if (uri.getUserInfo() != null && !uri.getUserInfo().isEmpty()) {
            String errString = "URL should not contain user information.";
            log.error(errString);
            throw new InvalidUrlFormatException(errString);
        }

        // 7. Check if the URI has a fragment
        if (uri.getFragment() != null && !uri.getFragment().isEmpty()) {
            // A bare trailing "#" leaves an empty fragment, which is accepted.
            String errString = "URL should not contain a fragment identifier.";
            log.error(errString);
            throw new InvalidUrlFormatException(errString);
        }

        // The input is returned unchanged, not the parsed URI's form. Every failure above is
        // logged before it is thrown.
        return urlString; // Return the validated string
    }

}
