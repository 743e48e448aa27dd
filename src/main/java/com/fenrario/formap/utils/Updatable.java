/*
 * Declares one callback, refreshActivity, for implementers to run on request.
 */
package com.fenrario.formap.utils;

public interface Updatable {
	public void refreshActivity();
}
