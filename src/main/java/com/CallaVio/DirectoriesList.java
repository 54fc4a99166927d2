/*
 * Declares an empty public class with no fields or methods.
 */
package com.CallaVio;

public class DirectoriesList {
}
