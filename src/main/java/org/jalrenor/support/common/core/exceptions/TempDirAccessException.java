package org.jalrenor.support.common.core.exceptions;

/**
 * Thrown when a file cannot be read or written into the collector's temporary directory. It is
 * unchecked, so that it can leave a stream's lambda.
 */
public class TempDirAccessException extends RuntimeException {

    /**
     * The cause is kept so that the underlying IOException shows in the logged stack trace.
     */
    public TempDirAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
