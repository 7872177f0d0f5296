/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvovik.Adapter;

public class GeneralAdapter {
}
