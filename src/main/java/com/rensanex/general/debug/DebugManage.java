/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.rensanex.general.debug;

public class DebugManage {
}
