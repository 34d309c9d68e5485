package com.elberen.vcf.common.util;

import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.TimeBasedEpochGenerator;

import java.util.UUID;

/**
 * Utility to create a Uuid.
 */
public final class UuidUtils {

	/**
	 * One generator serves every call; version 7 values begin with a millisecond Unix timestamp.
	 */
	private static final TimeBasedEpochGenerator generator = Generators.timeBasedEpochGenerator();

	private UuidUtils() {
	}

	/**
	 * Generates a time based uuid (v7)
	 * @return generated UUID
	 */
	public static UUID generateUuidv7() {
		return generator.generate();
	}

}
