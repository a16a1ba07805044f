package com.example.firoz.myunitylibrary;

/**
 * An error reported by the backend in its reply. Declared by the web service calls.
 */
public class ServerSideErrorException extends Exception {
}
