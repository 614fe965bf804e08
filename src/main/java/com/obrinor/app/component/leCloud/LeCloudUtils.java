/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.obrinor.app.component.leCloud;

public class LeCloudUtils {
}
