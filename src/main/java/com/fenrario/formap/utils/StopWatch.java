/*
 * start stores the current time in a shared static field; logTime computes the milliseconds
 * elapsed since then.
 */
package com.fenrario.formap.utils;

public class StopWatch {

	public static long startTime;
	
	public static void start(){
		startTime = System.currentTimeMillis();
	}
	
	public static void logTime(String message){
		long elapsed = System.currentTimeMillis() - startTime;
	}
	
}
