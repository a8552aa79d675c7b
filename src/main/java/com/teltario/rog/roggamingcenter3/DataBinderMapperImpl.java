/*
 * Maps the two layouts of this module to their binding classes. A layout id goes through
 * INTERNAL_LAYOUT_ID_LOOKUP to a local constant, and the root view's tag must then match the
 * expected string before a binding is built. The reverse tables turn a tag back into a layout id
 * and a variable id into its name, and collectDependencies adds the base adapters mapper.
 */
package com.teltario.rog.roggamingcenter3;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.roggamingcenter3.databinding.ActivityMainBindingImpl;
import com.teltario.rog.roggamingcenter3.databinding.BtnHomeMainBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data-binding mapper of this module (normally generated): the layouts activity_main and
 * btn_home_main to their bindings, by the root tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_BTNHOMEMAIN = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.teltario.rog.roggamingcenter3.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.teltario.rog.roggamingcenter3.R.layout.btn_home_main, LAYOUT_BTNHOMEMAIN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get gives 0 for an id that was never put, so a layout from any other module
    // skips the switch and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag names the layout variant the root came from; with no tag there is nothing to
      // check, so this throws instead of guessing.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_BTNHOMEMAIN: {
          if ("layout/btn_home_main_0".equals(tag)) {
            return new BtnHomeMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for btn_home_main is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Always null: bindings here are built only from a single root view.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, the same value INTERNAL_LAYOUT_ID_LOOKUP uses for
    // no match.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The ids are sparse: 2 or 4, for example, are absent and give null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The binding-variable ids that the bindings of this module test in setVariable.
   */
  private static class InnerBrLookup {
    /**
     * Nested holder class, so this table is built only when the class is first used, not when the
     * mapper is loaded.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "action");
      sKeys.put(3, "btnImg");
      sKeys.put(5, "contentDescription");
      sKeys.put(19, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder checks, so
     * getLayoutId("layout/activity_main_0") gives R.layout.activity_main.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_main_0", com.teltario.rog.roggamingcenter3.R.layout.activity_main);
      sKeys.put("layout/btn_home_main_0", com.teltario.rog.roggamingcenter3.R.layout.btn_home_main);
    }
  }
}
