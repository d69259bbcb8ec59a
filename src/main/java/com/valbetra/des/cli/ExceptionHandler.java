/*
 * Turns every failure into exit code 1. Parameter and connection errors print only their message,
 * JSON errors print the message and a stack trace, and any other exception prints its stack trace.
 */
package com.valbetra.des.cli;

import java.net.ConnectException;

import org.json.JSONException;

import picocli.CommandLine;

public class ExceptionHandler implements CommandLine.IExecutionExceptionHandler, CommandLine.IParameterExceptionHandler {

	@Override
	public int handleExecutionException(Exception ex, CommandLine cmd, CommandLine.ParseResult parse) throws Exception {
		if (ex instanceof CommandLine.ParameterException) {
			System.err.println(ex.getMessage());
		} else if (ex instanceof JSONException) {
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		} else if (ex instanceof ConnectException) {
			System.err.println(ex.getMessage());
		} else {
			ex.printStackTrace();
		}
		return 1;
	}

	/**
	 * Called for invalid arguments and prints only the message.
	 */
	@Override
	public int handleParseException(CommandLine.ParameterException ex, String[] args) throws Exception {
		System.err.println(ex.getMessage());
		return 1;
	}

}
