/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.privirix.passenger.exception;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }
}
