/*
 * Maps layout resource ids and root-view tags to the binding classes for eight layouts, and maps
 * binding variable ids back to their names. A layout id is first turned into a local index from 1
 * to 8 through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag must then equal "layout/<name>_0"
 * for that layout before its binding is built. getLayoutId goes the other way, from such a tag to
 * the layout resource id, and convertBrIdToString reads an id-to-name table that matches BR. Both
 * nested tables are static, filled once in their initializers and only read afterwards.
 */
package com.rensanex.h.os06;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rensanex.h.os06.databinding.ActivityMainBindingImpl;
import com.rensanex.h.os06.databinding.ActivitySetBindingImpl;
import com.rensanex.h.os06.databinding.FragmentMainNameListBindingImpl;
import com.rensanex.h.os06.databinding.IncludeBackConfirmBindingImpl;
import com.rensanex.h.os06.databinding.KeyCodeBindingImpl;
import com.rensanex.h.os06.databinding.KeyCodeNewBindingImpl;
import com.rensanex.h.os06.databinding.LlMainBottomMenuBindingImpl;
import com.rensanex.h.os06.databinding.MainStatusBarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lookups that match none of the eight layouts here end in null or 0 rather than an exception.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes run from 1 to 8 and serve only as switch labels; 0 is left free because
   * SparseIntArray.get returns 0 for an absent key, which the > 0 checks treat as an unknown
   * layout.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_ACTIVITYSET = 2;

  private static final int LAYOUT_FRAGMENTMAINNAMELIST = 3;

  private static final int LAYOUT_INCLUDEBACKCONFIRM = 4;

  private static final int LAYOUT_KEYCODE = 5;

  private static final int LAYOUT_KEYCODENEW = 6;

  private static final int LAYOUT_LLMAINBOTTOMMENU = 7;

  private static final int LAYOUT_MAINSTATUSBAR = 8;

  /**
   * Maps R.layout ids to the local indexes above; sized for the eight entries put in the static
   * block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_set, LAYOUT_ACTIVITYSET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_main_name_list, LAYOUT_FRAGMENTMAINNAMELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_back_confirm, LAYOUT_INCLUDEBACKCONFIRM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.key_code, LAYOUT_KEYCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.key_code_new, LAYOUT_KEYCODENEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ll_main_bottom_menu, LAYOUT_LLMAINBOTTOMMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_status_bar, LAYOUT_MAINSTATUSBAR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId gives 0 here and falls straight through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose view has no tag is an error, not an unknown layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own tag, e.g. activity_main needs "layout/activity_main_0"; any
      // other tag throws IllegalArgumentException naming the received value.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSET: {
          if ("layout/activity_set_0".equals(tag)) {
            return new ActivitySetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAINNAMELIST: {
          if ("layout/fragment_main_name_list_0".equals(tag)) {
            return new FragmentMainNameListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main_name_list is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDEBACKCONFIRM: {
          if ("layout/include_back_confirm_0".equals(tag)) {
            return new IncludeBackConfirmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for include_back_confirm is invalid. Received: " + tag);
        }
        case  LAYOUT_KEYCODE: {
          if ("layout/key_code_0".equals(tag)) {
            return new KeyCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for key_code is invalid. Received: " + tag);
        }
        case  LAYOUT_KEYCODENEW: {
          if ("layout/key_code_new_0".equals(tag)) {
            return new KeyCodeNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for key_code_new is invalid. Received: " + tag);
        }
        case  LAYOUT_LLMAINBOTTOMMENU: {
          if ("layout/ll_main_bottom_menu_0".equals(tag)) {
            return new LlMainBottomMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ll_main_bottom_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINSTATUSBAR: {
          if ("layout/main_status_bar_0".equals(tag)) {
            return new MainStatusBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_status_bar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup is made.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked and a null tag throws; apart from
    // that throw, every path of this method returns null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unrecognised tags both give 0, the same value the layout lookups above treat as
    // unknown.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for an id with no entry; e.g. 3 gives "model" and 0 gives "_all".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The androidx base adapters mapper is listed as the one further mapper to consult.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class whose table is built when InnerBrLookup is first used; its entries match the BR
   * constants id for id.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "mainModel");
      sKeys.put(2, "mianModel");
      sKeys.put(3, "model");
      sKeys.put(4, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Inverse of the tag checks in getDataBinder: each accepted tag maps back to its R.layout id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_set_0", R.layout.activity_set);
      sKeys.put("layout/fragment_main_name_list_0", R.layout.fragment_main_name_list);
      sKeys.put("layout/include_back_confirm_0", R.layout.include_back_confirm);
      sKeys.put("layout/key_code_0", R.layout.key_code);
      sKeys.put("layout/key_code_new_0", R.layout.key_code_new);
      sKeys.put("layout/ll_main_bottom_menu_0", R.layout.ll_main_bottom_menu);
      sKeys.put("layout/main_status_bar_0", R.layout.main_status_bar);
    }
  }
}
