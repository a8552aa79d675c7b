/*
 * Maps this library's Android layout resource ids to data binding classes and back. getDataBinder
 * turns an R.layout id into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP, checks the
 * root view's tag against the expected "layout/<name>_0" string and builds the matching
 * BindingImpl. getLayoutId does the reverse, from tag string to R.layout id, through
 * InnerLayoutIdLookup. convertBrIdToString turns a BR id into a property name through
 * InnerBrLookup. All three tables are static and filled once, when their class is initialized, and
 * are only read afterwards.
 */
package com.teltario.rog.roggamingcenter3library;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.roggamingcenter3library.databinding.BsdfragmentCommentBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.BsdfragmentFeedbackBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.BsdfragmentRateBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.BsdfragmentThankBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentAppconfigBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentConnectionBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentControlBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentCpuInfoBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentGpuInfoBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentMonitorBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentNewsBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentPowermodeBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentQrcodeBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentRogidLoginBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentStorageBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentSystemconfigBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.FragmentUserEliteBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.ItemAppconfigBindingImpl;
import com.teltario.rog.roggamingcenter3library.databinding.ItemSystemconfigBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key. A local id of 0
   * therefore means "not one of this library's layouts" in both getDataBinder overloads.
   */
  private static final int LAYOUT_BSDFRAGMENTCOMMENT = 1;

  private static final int LAYOUT_BSDFRAGMENTFEEDBACK = 2;

  private static final int LAYOUT_BSDFRAGMENTRATE = 3;

  private static final int LAYOUT_BSDFRAGMENTTHANK = 4;

  private static final int LAYOUT_FRAGMENTAPPCONFIG = 5;

  private static final int LAYOUT_FRAGMENTCONNECTION = 6;

  private static final int LAYOUT_FRAGMENTCONTROL = 7;

  private static final int LAYOUT_FRAGMENTCPUINFO = 8;

  private static final int LAYOUT_FRAGMENTGPUINFO = 9;

  private static final int LAYOUT_FRAGMENTMONITOR = 10;

  private static final int LAYOUT_FRAGMENTNEWS = 11;

  private static final int LAYOUT_FRAGMENTPOWERMODE = 12;

  private static final int LAYOUT_FRAGMENTQRCODE = 13;

  private static final int LAYOUT_FRAGMENTROGIDLOGIN = 14;

  private static final int LAYOUT_FRAGMENTSTORAGE = 15;

  private static final int LAYOUT_FRAGMENTSYSTEMCONFIG = 16;

  private static final int LAYOUT_FRAGMENTUSERELITE = 17;

  private static final int LAYOUT_ITEMAPPCONFIG = 18;

  private static final int LAYOUT_ITEMSYSTEMCONFIG = 19;

  /**
   * R.layout ids are large arbitrary ints, so they cannot index an array directly. The sparse
   * array squeezes them onto the constants 1 to 19, which the switch in getDataBinder can use, and
   * the capacity 19 matches the 19 entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(19);

  static {
    // Adding a layout means adding a constant above, an entry here, a switch case in getDataBinder
    // and a tag entry in InnerLayoutIdLookup. If any one is missing, lookups for that layout
    // return null, 0 or throw.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bsdfragment_comment, LAYOUT_BSDFRAGMENTCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bsdfragment_feedback, LAYOUT_BSDFRAGMENTFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bsdfragment_rate, LAYOUT_BSDFRAGMENTRATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bsdfragment_thank, LAYOUT_BSDFRAGMENTTHANK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_appconfig, LAYOUT_FRAGMENTAPPCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_connection, LAYOUT_FRAGMENTCONNECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_control, LAYOUT_FRAGMENTCONTROL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cpu_info, LAYOUT_FRAGMENTCPUINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_gpu_info, LAYOUT_FRAGMENTGPUINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_monitor, LAYOUT_FRAGMENTMONITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_news, LAYOUT_FRAGMENTNEWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_powermode, LAYOUT_FRAGMENTPOWERMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_qrcode, LAYOUT_FRAGMENTQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_rogid_login, LAYOUT_FRAGMENTROGIDLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_storage, LAYOUT_FRAGMENTSTORAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_systemconfig, LAYOUT_FRAGMENTSYSTEMCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_elite, LAYOUT_FRAGMENTUSERELITE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_appconfig, LAYOUT_ITEMAPPCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_systemconfig, LAYOUT_ITEMSYSTEMCONFIG);
  }
  
  /**
   * Builds the binding for a single inflated root view. For example, R.layout.fragment_news looks
   * up to 11, the view's tag must equal "layout/fragment_news_0", and a FragmentNewsBindingImpl is
   * returned.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Unknown layout ids skip all tag checks and fall through to the null return at the end.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag is treated as an error rather than "no binding", so
      // the caller gets an exception instead of null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, the layout name with suffix _0. Any other tag value
      // throws IllegalArgumentException naming the layout and the received tag. The constant
      // string is the receiver of equals, so a tag that is not a String fails the match instead of
      // throwing a ClassCastException.
      switch(localizedLayoutId) {
        case  LAYOUT_BSDFRAGMENTCOMMENT: {
          if ("layout/bsdfragment_comment_0".equals(tag)) {
            return new BsdfragmentCommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bsdfragment_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_BSDFRAGMENTFEEDBACK: {
          if ("layout/bsdfragment_feedback_0".equals(tag)) {
            return new BsdfragmentFeedbackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bsdfragment_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_BSDFRAGMENTRATE: {
          if ("layout/bsdfragment_rate_0".equals(tag)) {
            return new BsdfragmentRateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bsdfragment_rate is invalid. Received: " + tag);
        }
        case  LAYOUT_BSDFRAGMENTTHANK: {
          if ("layout/bsdfragment_thank_0".equals(tag)) {
            return new BsdfragmentThankBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bsdfragment_thank is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAPPCONFIG: {
          if ("layout/fragment_appconfig_0".equals(tag)) {
            return new FragmentAppconfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_appconfig is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONNECTION: {
          if ("layout/fragment_connection_0".equals(tag)) {
            return new FragmentConnectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_connection is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTROL: {
          if ("layout/fragment_control_0".equals(tag)) {
            return new FragmentControlBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_control is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCPUINFO: {
          if ("layout/fragment_cpu_info_0".equals(tag)) {
            return new FragmentCpuInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_cpu_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGPUINFO: {
          if ("layout/fragment_gpu_info_0".equals(tag)) {
            return new FragmentGpuInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_gpu_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMONITOR: {
          if ("layout/fragment_monitor_0".equals(tag)) {
            return new FragmentMonitorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_monitor is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNEWS: {
          if ("layout/fragment_news_0".equals(tag)) {
            return new FragmentNewsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_news is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPOWERMODE: {
          if ("layout/fragment_powermode_0".equals(tag)) {
            return new FragmentPowermodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_powermode is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTQRCODE: {
          if ("layout/fragment_qrcode_0".equals(tag)) {
            return new FragmentQrcodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_qrcode is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTROGIDLOGIN: {
          if ("layout/fragment_rogid_login_0".equals(tag)) {
            return new FragmentRogidLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_rogid_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTORAGE: {
          if ("layout/fragment_storage_0".equals(tag)) {
            return new FragmentStorageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_storage is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSYSTEMCONFIG: {
          if ("layout/fragment_systemconfig_0".equals(tag)) {
            return new FragmentSystemconfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_systemconfig is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERELITE: {
          if ("layout/fragment_user_elite_0".equals(tag)) {
            return new FragmentUserEliteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_elite is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMAPPCONFIG: {
          if ("layout/item_appconfig_0".equals(tag)) {
            return new ItemAppconfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_appconfig is invalid. Received: " + tag);
        }
        // Last of the 19 cases. Every local id put into the lookup has a case here, so a positive
        // local id never leaves the switch without returning or throwing.
        case  LAYOUT_ITEMSYSTEMCONFIG: {
          if ("layout/item_systemconfig_0".equals(tag)) {
            return new ItemSystemconfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_systemconfig is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id maps to local id 0, that is, when it is not in
    // INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * Variant for layouts inflated as several root views. It returns null for a null or empty array.
   * For a known layout it still requires views[0] to carry a tag, but it builds no binding, so
   * when it does not throw it returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and the remaining views are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse mapping from tag to R.layout id, for example "layout/fragment_qrcode_0" to
   * R.layout.fragment_qrcode. A null tag, or one not in the table such as a suffix other than _0,
   * gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Looking up a null key in a HashMap is allowed, but the explicit null check returns 0 without
    // touching InnerLayoutIdLookup, so that class is not initialized for it.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The map yields a boxed Integer, and a missing key gives null. The ternary turns that into 0
    // instead of letting unboxing throw a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the property name for a BR id, for example 10 to "vm". Ids outside 0 to 10 return
   * null, because SparseArray.get gives null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a one-element list holding the androidx base adapters mapper, the only other mapper
   * this one names as a dependency. The list is rebuilt on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder whose static table is built the first time convertBrIdToString touches sKeys,
   * following Java's class initialization rules, not when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 11 matches the eleven ids 0 to 10 put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(11);

    static {
      // Id 0 is "_all". Ids 1 to 10 are bindable property names in alphabetical order, so an id's
      // number follows from its name's sort position, for example "isChecked" is 4.
      sKeys.put(0, "_all");
      sKeys.put(1, "action");
      sKeys.put(2, "bitmap");
      sKeys.put(3, "img");
      sKeys.put(4, "isChecked");
      sKeys.put(5, "isEnabled");
      sKeys.put(6, "textStatus");
      sKeys.put(7, "textTitle");
      sKeys.put(8, "titleText");
      sKeys.put(9, "type");
      sKeys.put(10, "vm");
    }
  }

  /**
   * Holder for the tag-to-layout table used only by getLayoutId, and initialized on first use in
   * the same way as InnerBrLookup.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Capacity 19 matches the number of layouts. Each key is the same tag string that
     * getDataBinder compares against, so a tag accepted there resolves here to the same R.layout
     * id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(19);

    static {
      // Every key uses suffix _0, the only variant per layout. Each value is the fully qualified
      // R.layout id, which equals the key INTERNAL_LAYOUT_ID_LOOKUP uses for that layout.
      sKeys.put("layout/bsdfragment_comment_0", com.teltario.rog.roggamingcenter3library.R.layout.bsdfragment_comment);
      sKeys.put("layout/bsdfragment_feedback_0", com.teltario.rog.roggamingcenter3library.R.layout.bsdfragment_feedback);
      sKeys.put("layout/bsdfragment_rate_0", com.teltario.rog.roggamingcenter3library.R.layout.bsdfragment_rate);
      sKeys.put("layout/bsdfragment_thank_0", com.teltario.rog.roggamingcenter3library.R.layout.bsdfragment_thank);
      sKeys.put("layout/fragment_appconfig_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_appconfig);
      sKeys.put("layout/fragment_connection_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_connection);
      sKeys.put("layout/fragment_control_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_control);
      sKeys.put("layout/fragment_cpu_info_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_cpu_info);
      sKeys.put("layout/fragment_gpu_info_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_gpu_info);
      sKeys.put("layout/fragment_monitor_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_monitor);
      sKeys.put("layout/fragment_news_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_news);
      sKeys.put("layout/fragment_powermode_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_powermode);
      sKeys.put("layout/fragment_qrcode_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_qrcode);
      sKeys.put("layout/fragment_rogid_login_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_rogid_login);
      sKeys.put("layout/fragment_storage_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_storage);
      sKeys.put("layout/fragment_systemconfig_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_systemconfig);
      sKeys.put("layout/fragment_user_elite_0", com.teltario.rog.roggamingcenter3library.R.layout.fragment_user_elite);
      sKeys.put("layout/item_appconfig_0", com.teltario.rog.roggamingcenter3library.R.layout.item_appconfig);
      sKeys.put("layout/item_systemconfig_0", com.teltario.rog.roggamingcenter3library.R.layout.item_systemconfig);
    }
  }
}
