package com.elberen.vcf.common.exception;

/**
 * Unchecked rejection of a URL string by the URL validator.
 */
public class InvalidUrlFormatException extends RuntimeException {

  public InvalidUrlFormatException(String message) {
    super(message);
  }

  public InvalidUrlFormatException(String message, Throwable cause) {
    super(message, cause);
  }
}
