package com.github.hiteshsondhi88.libffmpeg;

/** Reports a caught exception, with the place it was caught, on the console. */
public class ExceptionTool {

	public static void process(String where, Exception e) {
		Console.exception(where + ": " + e);
	}
}
