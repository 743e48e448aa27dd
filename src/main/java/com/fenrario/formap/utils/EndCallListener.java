/*
 * Declares an empty class with no fields or methods.
 */
package com.fenrario.formap.utils;

public class EndCallListener {
}
