/*
 * Maps this library's data binding layouts to their binding classes for the androidx data binding
 * runtime. A static SparseIntArray turns each layout resource ID into an internal constant from 1
 * to 24. getDataBinder switches on that constant, checks the root view's tag against the expected
 * "layout/<name>_0" string, and builds the matching binding. getLayoutId goes the other way, from
 * a tag to a layout ID, through InnerLayoutIdLookup. convertBrIdToString names binding variable
 * IDs through InnerBrLookup, and collectDependencies lists the base adapters mapper as the one
 * dependency.
 */
package com.teltario.rog.librogcore;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teltario.rog.librogcore.databinding.BsdfragmentCommentBindingImpl;
import com.teltario.rog.librogcore.databinding.BsdfragmentFeedbackBindingImpl;
import com.teltario.rog.librogcore.databinding.BsdfragmentRateBindingImpl;
import com.teltario.rog.librogcore.databinding.BsdfragmentThankBindingImpl;
import com.teltario.rog.librogcore.databinding.DialogFeedbackHubPpBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentAppconfigBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentConnectionBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentControlBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentCpuInfoBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentFeedbackHubBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentGpuInfoBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentMonitorBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentNewsBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentPowermodeBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentQrcodeBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentRogidLoginBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentStorageBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentSystemconfigBindingImpl;
import com.teltario.rog.librogcore.databinding.FragmentUserEliteBindingImpl;
import com.teltario.rog.librogcore.databinding.ItemAppconfigBindingImpl;
import com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputBindingImpl;
import com.teltario.rog.librogcore.databinding.ItemFeedbackRowInputCommentBindingImpl;
import com.teltario.rog.librogcore.databinding.ItemFeedbackSpinnerBindingImpl;
import com.teltario.rog.librogcore.databinding.ItemSystemconfigBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout resource IDs and values are the constants below. SparseIntArray.get returns
   * 0 for an absent key, so 0 means "not a layout of this module" and the constants start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(24);

  /**
   * The constants 1 to 24 serve only as compact switch labels in getDataBinder. Their values must
   * stay unique and above 0, because the callers treat 0 as a miss.
   */
  private static final int LAYOUT_BSDFRAGMENTCOMMENT = 1;

  private static final int LAYOUT_BSDFRAGMENTFEEDBACK = 2;

  private static final int LAYOUT_BSDFRAGMENTRATE = 3;

  private static final int LAYOUT_BSDFRAGMENTTHANK = 4;

  private static final int LAYOUT_DIALOGFEEDBACKHUBPP = 5;

  private static final int LAYOUT_FRAGMENTAPPCONFIG = 6;

  private static final int LAYOUT_FRAGMENTCONNECTION = 7;

  private static final int LAYOUT_FRAGMENTCONTROL = 8;

  private static final int LAYOUT_FRAGMENTCPUINFO = 9;

  private static final int LAYOUT_FRAGMENTFEEDBACKHUB = 10;

  private static final int LAYOUT_FRAGMENTGPUINFO = 11;

  private static final int LAYOUT_FRAGMENTMONITOR = 12;

  private static final int LAYOUT_FRAGMENTNEWS = 13;

  private static final int LAYOUT_FRAGMENTPOWERMODE = 14;

  private static final int LAYOUT_FRAGMENTQRCODE = 15;

  private static final int LAYOUT_FRAGMENTROGIDLOGIN = 16;

  private static final int LAYOUT_FRAGMENTSTORAGE = 17;

  private static final int LAYOUT_FRAGMENTSYSTEMCONFIG = 18;

  private static final int LAYOUT_FRAGMENTUSERELITE = 19;

  private static final int LAYOUT_ITEMAPPCONFIG = 20;

  private static final int LAYOUT_ITEMFEEDBACKROWINPUT = 21;

  private static final int LAYOUT_ITEMFEEDBACKROWINPUTCOMMENT = 22;

  private static final int LAYOUT_ITEMFEEDBACKSPINNER = 23;

  /**
   * This is the highest constant; it matches the capacity of 24 given to INTERNAL_LAYOUT_ID_LOOKUP
   * and to InnerLayoutIdLookup.sKeys.
   */
  private static final int LAYOUT_ITEMSYSTEMCONFIG = 24;

  static {
    // Each layout is registered once. A layout added here also needs a constant, a case in
    // getDataBinder and a tag entry in InnerLayoutIdLookup; without the case, getDataBinder finds
    // the constant but falls out of the switch and returns null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bsdfragment_comment, LAYOUT_BSDFRAGMENTCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bsdfragment_feedback, LAYOUT_BSDFRAGMENTFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bsdfragment_rate, LAYOUT_BSDFRAGMENTRATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bsdfragment_thank, LAYOUT_BSDFRAGMENTTHANK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_feedback_hub_pp, LAYOUT_DIALOGFEEDBACKHUBPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_appconfig, LAYOUT_FRAGMENTAPPCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_connection, LAYOUT_FRAGMENTCONNECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_control, LAYOUT_FRAGMENTCONTROL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cpu_info, LAYOUT_FRAGMENTCPUINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_feedback_hub, LAYOUT_FRAGMENTFEEDBACKHUB);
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
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_feedback_row_input, LAYOUT_ITEMFEEDBACKROWINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_feedback_row_input_comment, LAYOUT_ITEMFEEDBACKROWINPUTCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_feedback_spinner, LAYOUT_ITEMFEEDBACKSPINNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_systemconfig, LAYOUT_ITEMSYSTEMCONFIG);
  }

  /**
   * Resolves a single root view to its binding. Layouts not in the table give null, so the runtime
   * can look elsewhere. A known layout with no tag or a wrong tag throws instead. Example:
   * R.layout.fragment_news maps to 13 and LAYOUT_FRAGMENTNEWS. The tag "layout/fragment_news_0"
   * yields a FragmentNewsBindingImpl, while "layout/fragment_news_1" throws
   * IllegalArgumentException showing that tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong here, so views of other layouts
      // are never required to carry a tag.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is no default branch. A constant that is in the lookup but has no case leaves the
      // switch and reaches the final return null.
      switch(localizedLayoutId) {
        case  LAYOUT_BSDFRAGMENTCOMMENT: {
          // The literal is the receiver of equals, so a tag of any type can be compared. A
          // non-String tag never matches and ends in the exception below.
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
        case  LAYOUT_DIALOGFEEDBACKHUBPP: {
          if ("layout/dialog_feedback_hub_pp_0".equals(tag)) {
            return new DialogFeedbackHubPpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_feedback_hub_pp is invalid. Received: " + tag);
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
        case  LAYOUT_FRAGMENTFEEDBACKHUB: {
          if ("layout/fragment_feedback_hub_0".equals(tag)) {
            return new FragmentFeedbackHubBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feedback_hub is invalid. Received: " + tag);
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
        case  LAYOUT_ITEMFEEDBACKROWINPUT: {
          if ("layout/item_feedback_row_input_0".equals(tag)) {
            return new ItemFeedbackRowInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_feedback_row_input is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFEEDBACKROWINPUTCOMMENT: {
          if ("layout/item_feedback_row_input_comment_0".equals(tag)) {
            return new ItemFeedbackRowInputCommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_feedback_row_input_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFEEDBACKSPINNER: {
          if ("layout/item_feedback_spinner_0".equals(tag)) {
            return new ItemFeedbackSpinnerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_feedback_spinner is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSYSTEMCONFIG: {
          if ("layout/item_systemconfig_0".equals(tag)) {
            return new ItemSystemconfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_systemconfig is invalid. Received: " + tag);
        }
      }
    }
    // This is reached when the lookup returned 0, meaning the layout ID is not one of this
    // module's layouts.
    return null;
  }

  /**
   * Multi-root variant. A null or empty array returns null before any lookup. For a known layout
   * only the first view's tag is checked, and no case builds a binding here, so a tagged view
   * still returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // views[0] is safe to read because the length check above has already excluded an empty
      // array.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder. A null tag and an unknown tag both give 0, the same
   * "not handled" value the internal lookup uses. Example: "layout/item_appconfig_0" gives
   * R.layout.item_appconfig, while "layout/item_appconfig_1" gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map holds only the 24 tags listed in InnerLayoutIdLookup. A miss returns a null Integer,
    // which is mapped to 0 rather than unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * SparseArray.get returns null for any ID without an entry. The IDs 0 to 18 resolve, for example
   * 17 gives "vm", while 19 or a negative ID gives null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * A new list and a new base adapters mapper are created on each call; the capacity of 1 matches
   * the single entry.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keeping the table in a nested class means its static block runs only when the class is first
   * initialised, which happens the first time convertBrIdToString reads sKeys.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(19);

    static {
      // ID 0 is "_all", and IDs 1 to 18 follow the variable names in alphabetical order. An ID's
      // meaning therefore depends on its position in this list, so the IDs and names must change
      // together.
      sKeys.put(0, "_all");
      sKeys.put(1, "action");
      sKeys.put(2, "bitmap");
      sKeys.put(3, "charCount");
      sKeys.put(4, "hintText");
      sKeys.put(5, "img");
      sKeys.put(6, "isChecked");
      sKeys.put(7, "isEnabled");
      sKeys.put(8, "isWarningVisible");
      sKeys.put(9, "list");
      sKeys.put(10, "maxCharCount");
      sKeys.put(11, "selected");
      sKeys.put(12, "textStatus");
      sKeys.put(13, "textTitle");
      sKeys.put(14, "titleText");
      sKeys.put(15, "type");
      sKeys.put(16, "valueText");
      sKeys.put(17, "vm");
      sKeys.put(18, "warningText");
    }
  }

  /**
   * Like InnerBrLookup, this table is filled on first access, here the first getLayoutId call. Its
   * keys are the same strings that getDataBinder compares tags against.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(24);

    static {
      // Each value is the R.layout ID that INTERNAL_LAYOUT_ID_LOOKUP uses as a key. Passing
      // getLayoutId(tag) to getDataBinder therefore reaches the case that expects exactly this
      // tag.
      sKeys.put("layout/bsdfragment_comment_0", com.teltario.rog.librogcore.R.layout.bsdfragment_comment);
      sKeys.put("layout/bsdfragment_feedback_0", com.teltario.rog.librogcore.R.layout.bsdfragment_feedback);
      sKeys.put("layout/bsdfragment_rate_0", com.teltario.rog.librogcore.R.layout.bsdfragment_rate);
      sKeys.put("layout/bsdfragment_thank_0", com.teltario.rog.librogcore.R.layout.bsdfragment_thank);
      sKeys.put("layout/dialog_feedback_hub_pp_0", com.teltario.rog.librogcore.R.layout.dialog_feedback_hub_pp);
      sKeys.put("layout/fragment_appconfig_0", com.teltario.rog.librogcore.R.layout.fragment_appconfig);
      sKeys.put("layout/fragment_connection_0", com.teltario.rog.librogcore.R.layout.fragment_connection);
      sKeys.put("layout/fragment_control_0", com.teltario.rog.librogcore.R.layout.fragment_control);
      sKeys.put("layout/fragment_cpu_info_0", com.teltario.rog.librogcore.R.layout.fragment_cpu_info);
      sKeys.put("layout/fragment_feedback_hub_0", com.teltario.rog.librogcore.R.layout.fragment_feedback_hub);
      sKeys.put("layout/fragment_gpu_info_0", com.teltario.rog.librogcore.R.layout.fragment_gpu_info);
      sKeys.put("layout/fragment_monitor_0", com.teltario.rog.librogcore.R.layout.fragment_monitor);
      sKeys.put("layout/fragment_news_0", com.teltario.rog.librogcore.R.layout.fragment_news);
      sKeys.put("layout/fragment_powermode_0", com.teltario.rog.librogcore.R.layout.fragment_powermode);
      sKeys.put("layout/fragment_qrcode_0", com.teltario.rog.librogcore.R.layout.fragment_qrcode);
      sKeys.put("layout/fragment_rogid_login_0", com.teltario.rog.librogcore.R.layout.fragment_rogid_login);
      sKeys.put("layout/fragment_storage_0", com.teltario.rog.librogcore.R.layout.fragment_storage);
      sKeys.put("layout/fragment_systemconfig_0", com.teltario.rog.librogcore.R.layout.fragment_systemconfig);
      sKeys.put("layout/fragment_user_elite_0", com.teltario.rog.librogcore.R.layout.fragment_user_elite);
      sKeys.put("layout/item_appconfig_0", com.teltario.rog.librogcore.R.layout.item_appconfig);
      sKeys.put("layout/item_feedback_row_input_0", com.teltario.rog.librogcore.R.layout.item_feedback_row_input);
      sKeys.put("layout/item_feedback_row_input_comment_0", com.teltario.rog.librogcore.R.layout.item_feedback_row_input_comment);
      sKeys.put("layout/item_feedback_spinner_0", com.teltario.rog.librogcore.R.layout.item_feedback_spinner);
      // This is the 24th entry, one for each internal constant. A tag missing here makes
      // getLayoutId return 0 even though getDataBinder would accept that tag.
      sKeys.put("layout/item_systemconfig_0", com.teltario.rog.librogcore.R.layout.item_systemconfig);
    }
  }
}
