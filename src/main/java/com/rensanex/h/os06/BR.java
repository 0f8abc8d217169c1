/*
 * Integer ids for data-binding variable names; DataBinderMapperImpl's InnerBrLookup maps each id
 * back to the same name.
 */
package com.rensanex.h.os06;

public class BR {
  public static final int _all = 0;

  public static final int mainModel = 1;

  public static final int mianModel = 2;

  public static final int model = 3;

  public static final int viewModel = 4;
}
