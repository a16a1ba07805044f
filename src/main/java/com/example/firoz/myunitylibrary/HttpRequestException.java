package com.example.firoz.myunitylibrary;

/**
 * Thrown when a call to the backend fails: an I/O error, or a status other than 200.
 */
public class HttpRequestException extends Exception {

    public HttpRequestException(String message) {
        super(message);
    }

    public HttpRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
