// Stand-in for Appsee session recording: start() does nothing. Not the real library.
package com.appsee;

public class Appsee {

	private Appsee() {
	}

	public static void start(String apiKey) {
	}
}
