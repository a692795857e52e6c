/*
 * Unchecked exception thrown when a setter receives a value outside its allowed set, as setVersion
 * does.
 */
package com.evvinia.pay.exception;

public class IllegalValueException extends RuntimeException {

    public IllegalValueException() {
        super();
    }

    public IllegalValueException(String msg) {
        super(msg);
    }


}
