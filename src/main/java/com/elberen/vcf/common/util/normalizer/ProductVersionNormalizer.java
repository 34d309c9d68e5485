package com.elberen.vcf.common.util.normalizer;

import java.math.BigInteger;

public class ProductVersionNormalizer {

    /*
     *  Maps product version string to a BigInteger. Supports versions with 4 - 6 components.
     *  e.g 5.0.0-0-23505065 ==> 005000000000000000023505065
     */
    public static BigInteger getNormalizedProductVersion(String productVersion) {
        // Treating '-' as a separator lets 5.0.0-0-23505065 split into the five parts 5, 0, 0, 0,
        // 23505065.
        String[] components = productVersion.replace('-', '.').split("\\.");
        // Only 4 to 6 parts fit the fixed field layout, and other counts are rejected before any
        // part is parsed.
        if (components.length > 6 || components.length < 4) {
            throw new IllegalArgumentException("Invalid productVersion string " + productVersion);
        }

        StringBuilder normalizedBuilder = getStringBuilder(components);
        // Field widths 3+3+3+5+3+10 give 27 digits, so numeric order follows component order while
        // each value fits its width.
        return new BigInteger(normalizedBuilder.toString());
    }

    public static StringBuilder getStringBuilder(String[] components) {
        StringBuilder normalizedBuilder = new StringBuilder();

        //First 3 components represent major, minor and release and can have range from 0-999. Length of each component is 3 chars
        for (int i=0 ; i<3 ; i++) {
            // A non-numeric part, or one beyond int range, throws NumberFormatException.
            addZeroPadding(normalizedBuilder, 3, Integer.parseInt(components[i]));
        }

        //4th component of product version represents maintenance and has range from 0-99999. Length is 5 chars.
        //If we have a 4-component version, we set this component to 0.
        int maintenanceVersion = components.length == 4 ? 0 : Integer.parseInt(components[3]);
        addZeroPadding(normalizedBuilder, 5, maintenanceVersion);

        //Only a 6-component version has a 5th component. Otherwise we set it to 0.
        int additionalVersion = components.length > 5 ? Integer.parseInt(components[4]) : 0;
        addZeroPadding(normalizedBuilder, 3, additionalVersion);

        //Last component of product version represents build number. Length of this component is 10 chars
        addZeroPadding(normalizedBuilder, 10, Integer.parseInt(components[components.length - 1]));
        return normalizedBuilder;
    }

    public static void addZeroPadding(StringBuilder stringBuilder, int width, int value) {
        // For example, width 5 and value 7 append "00007".
        stringBuilder.append(String.format("%0" + width + "d", value));
    }
}
