package com.elberen.vcf.common.exception;

/**
 * Unchecked failure inside the library, such as an object that cannot be written as JSON.
 */
public class InternalServiceException extends RuntimeException {

  public InternalServiceException(String message, Throwable cause) {
    super(message, cause);
  }
}
