package com.owen.im.internal.connect.exception;

/**
 * A message could not be delivered; the message says why.
 */
public class TimeErrorException extends Exception {
    public TimeErrorException(String message) {
        super(message);
    }
}
