package com.elberen.vcf.common.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * URI utils class to centralize URI utility functions and URI transformations
 */
public class UriUtils {

    private UriUtils() {
    }

    /**
     * Builds a URI from the given scheme, host input, path, query, and fragment.
     * The host input can contain a path and an optional port number.
     *
     * @param scheme    the URI scheme (e.g. "http", "https")
     * @param hostInput the host input string (e.g. "localhost:8080/api/v1")
     * @param path      the path to append to existing host path (can be null)
     * @param query     the query string (can be null)
     * @param fragment  the fragment string (can be null)
     * @return a URI constructed from the given parameters
     * @throws URISyntaxException if the given input is not parseable
     */
    public static URI buildUri(String scheme, String hostInput, String path, String query, String fragment) throws URISyntaxException {

        if (scheme == null) {
            throw new IllegalArgumentException("Scheme cannot be null");
        }
        if (hostInput == null) {
            throw new IllegalArgumentException("Host input cannot be null");
        }

        // -1 is the URI constructor's value for no port.
        int port = -1;
        String host;
        String hostPath = null;
        String trimmedHostInput = hostInput.trim();

        // Extract host and path from input
        String hostAndPort;
        // Split at the first slash, e.g. "localhost:8080/api/v1" gives "localhost:8080" and
        // "/api/v1".
        if (trimmedHostInput.contains("/")) {
            int pathIndex = trimmedHostInput.indexOf("/");
            hostAndPort = trimmedHostInput.substring(0, pathIndex);
            hostPath = trimmedHostInput.substring(pathIndex);
        } else {
            hostAndPort = trimmedHostInput;
        }

        // Extract host and port
        if (hostAndPort.contains(":")) {
            // Limit -1 keeps empty trailing parts, so "host:" fails as an empty port and any
            // second colon fails as malformed.
            String[] parts = hostAndPort.split(":", -1);
            if (parts.length != 2) {
                throw new URISyntaxException(trimmedHostInput, "Malformed host string with multiple colons");
            }
            host = parts[0];
            String portStr = parts[1];
            if (portStr.isEmpty()) {
                throw new URISyntaxException(trimmedHostInput, "Invalid port number in host string");
            }
            try {
                // Non-numeric or overflowing text fails the same way. The range error is not a
                // NumberFormatException, so it passes through the catch.
                port = Integer.parseInt(portStr);
                if (port < 1 || port > 65535) {
                    throw new URISyntaxException(trimmedHostInput, "Port number out of valid range (1-65535)");
                }
            } catch (NumberFormatException e) {
                throw new URISyntaxException(trimmedHostInput, "Invalid port number in host string");
            }
        } else {
            host = hostAndPort;
        }
        String finalPath = combinePaths(hostPath, path);

        // Build the URI using the URI constructor
        return new URI(scheme, null, host, port, finalPath, query, fragment);
    }

    /**
     * Builds a URI from the given scheme and host input.
     * The host input can contain a path and an optional port number.
     *
     * @param scheme    the URI scheme (e.g. "http", "https")
     * @param hostInput the host input string (e.g. "localhost:8080/api/v1")
     * @return a URI constructed from the given parameters
     * @throws URISyntaxException if the given input is not parseable
     */
    public static URI buildUri(String scheme, String hostInput) throws URISyntaxException {
        return buildUri(scheme, hostInput, null, null, null);
    }

    private static String combinePaths(String hostPath, String additionalPath) {
        if (hostPath == null && additionalPath == null) {
            return null;
        }
        if (hostPath == null) {
            return additionalPath.isEmpty() || additionalPath.startsWith("/") ? additionalPath : "/" + additionalPath;
        }
        if (additionalPath == null) {
            return hostPath;
        }

        // One trailing slash is dropped and one leading slash ensured, so "/api/" plus "v1" gives
        // "/api/v1". A path given alone gets the same leading slash unless it is empty.
        String normalizedHostPath = hostPath.endsWith("/") ? hostPath.substring(0, hostPath.length() - 1) : hostPath;
        String normalizedAdditionalPath = additionalPath.startsWith("/") ? additionalPath : "/" + additionalPath;

        return normalizedHostPath + normalizedAdditionalPath;
    }
}
