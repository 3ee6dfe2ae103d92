/*
 * Builds a three-part log message of context, cause and solution through a fluent chain. A static
 * withContext factory starts the chain, and the with* setters then replace the other parts on the
 * same instance. toString joins the parts with newlines.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utility class for building meaningful log messages.
 */
public class ErrorMessage {
    private String context;
    private String cause;
    private String solution;

    /**
     * Locale.US keeps numbers and dates formatted the same whatever the device locale is.
     */
    public static ErrorMessage withContext(String format, Object... args) {
        return new ErrorMessage(String.format(Locale.US, format, args));
    }

    public static ErrorMessage withContext(String context) {
        return new ErrorMessage(context);
    }

    private ErrorMessage(String context) {
        // A null context becomes "", so toString never prints the text "null"; cause and solution
        // start empty for the same reason.
        this.context = (context != null) ? context : "";
        this.cause = "";
        this.solution = "";
    }

    public ErrorMessage withCause(String format, Object... args) {
        // Calling this again overwrites the previous cause rather than appending to it.
        this.cause = String.format(Locale.US, format, args);
        return this;
    }

    public ErrorMessage withCause(String cause) {
        this.cause = (cause != null) ? cause : "";
        return this;
    }

    public ErrorMessage withSolution(String format, Object... args) {
        this.solution = String.format(Locale.US, format, args);
        return this;
    }

    public ErrorMessage withSolution(String solution) {
        this.solution = (solution != null) ? solution : "";
        return this;
    }

    public ErrorMessage withSolutionReportBug() {
        this.solution = "This shouldn't happen. Please report a bug.";
        return this;
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>(3);
        parts.add(context);
        parts.add(cause);
        parts.add(solution);

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            builder.append(part);

            // Only the last part gets no separator, so an empty part still leaves its newline.
            // Example: context "Load failed" with no cause or solution gives "Load failed\n\n".
            boolean last = i == parts.size() - 1;
            if (!last) {
                builder.append("\n");
            }
        }

        return builder.toString();
    }
}
