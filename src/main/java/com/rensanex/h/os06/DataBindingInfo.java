/*
 * Declares an empty public class with no fields or methods.
 */
package com.rensanex.h.os06;

public class DataBindingInfo {

}
