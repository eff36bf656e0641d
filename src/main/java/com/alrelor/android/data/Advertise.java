/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.alrelor.android.data;

public class Advertise {
}
