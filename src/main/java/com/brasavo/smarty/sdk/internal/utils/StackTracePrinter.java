/*
 * Renders a stack trace as text with each frame on its own indented line; the work happens lazily
 * in toString, so an instance can be handed to a logger as an argument and is only formatted if
 * the message is built.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.Arrays;

public class StackTracePrinter {
	private StackTraceElement[] stackTrace;
	private int indentationSpacesAmount;

	public StackTracePrinter(StackTraceElement[] stackTrace, int indentationSpacesAmount) {
		this.stackTrace = stackTrace;
		this.indentationSpacesAmount = indentationSpacesAmount;
	}

	@Override
	public String toString() {
		// An indentation amount of 4 gives four spaces before every frame; a negative amount makes
		// this array allocation throw. A trace with two or fewer frames yields an empty string.
		char[] indentationSpacesArray = new char[indentationSpacesAmount];
		Arrays.fill(indentationSpacesArray, ' ');

		StringBuilder result = new StringBuilder();

		//skip the first two frames
		for (int i = 2; i < stackTrace.length; i++) {
			result.append(indentationSpacesArray);
			result.append(stackTrace[i]);

			//no need for newline after last stacktrace element
			if (i != stackTrace.length - 1) {
				result.append("\n");
			}
		}

		return result.toString();
	}
}
