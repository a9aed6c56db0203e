package org.jalrenor.support.common.utils;

/**
 * Holds the text that a content collector produced.
 */
public class StringBuilderWrapper {

    private final StringBuilder builder;

    public StringBuilderWrapper(String text) {
        // The text is copied into a new builder; null text throws NullPointerException.
        this.builder = new StringBuilder(text);
    }

    /**
     * @return the text held, as it is to be written.
     */
    @Override
    public String toString() {
        return builder.toString();
    }
}
