/*
 * A checked exception carrying only a message; callers must catch or declare it.
 */
package com.talvovik.custom;

public class ExtractorException extends Exception {

    public ExtractorException(String message) {
        super(message);
    }
}
