package com.brasavo.smarty.sdk.internal.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Builds the text only when toString is called, so it can be passed straight as a logger argument.
 * The text is the exception followed by its stack trace and causes.
 */
public class ExceptionPrinter {
	private Throwable throwable;

	public ExceptionPrinter(Throwable throwable) {
		this.throwable = throwable;
	}

	@Override
	public String toString() {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
