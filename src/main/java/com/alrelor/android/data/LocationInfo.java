/*
 * An empty public class: no fields, no methods, only the default constructor.
 */
package com.alrelor.android.data;

public class LocationInfo {
}
