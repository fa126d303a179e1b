package com.pelnenex;

/**
 * Thrown when JSON cannot be parsed.
 */
public class JsonParseException extends RuntimeException {

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
