/*
 * Shows a list of mode buttons built from a TurboGear object, draws a chart image for the selected
 * mode and sends the user's pick to the DeviceManager. updateTurboGear rebuilds the list through
 * clearItems and addItem, works out the current mode into the shared TurboGearItem.gCurrentMode,
 * then calls ChangeSelectedItem to check one button. A click in onClick maps the button's label to
 * a mode id, sends it and disables every button; updateTurboGear later re-enables them with a null
 * gear or replaces them with a fresh list. All view fields stay null until initPages runs from
 * onCreateView.
 */
package com.teltario.rog.roggamingcenter3library;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Acts as the click listener for every mode button, because addItem registers this fragment on
 * each one.
 */
public class TurboGearFragment extends UIFragment implements View.OnClickListener {
    private LinearLayout mGroup = null;
    private ImageView mChart = null;
    private TextView mHyperFan1 = null;
    private TextView mHyperFan2 = null;
    private TextView mHyperFan3 = null;
    private TextView mHyperFan4 = null;
    private TextView mHyperFan5 = null;
    private LinearLayout mLogOutLayout = null;
    private TextView mTabletVerticalModeTitle = null;
    private TextView mTabletVerticalModeContent = null;

    /**
     * Items in display order; each index here matches the child order in mGroup and the index
     * passed to ChangeSelectedItem.
     */
    private final ArrayList<TurboGearItem> mItems = new ArrayList<>();

    /**
     * Set by getLabelString while items are added: true after a "Balanced" label, false after a
     * "Performance" label, so with both in one list the later one wins. updateTurboGear reads it
     * to decide which of the two names ID_BALANCED stands for.
     */
    public boolean mBalancedFlag = true;

    @Override
    public void onClick(View view) {
        // The cast holds because addItem registers this listener only on RadioButtons.
        RadioButton button = (RadioButton)view;

        for (int idx = 0; idx < mItems.size(); ++idx) {
            // Matches by reference against the button that addItem stored in each item.
            if (button == mItems.get(idx).getButton()) {
                // Both flags are false here, so ChangeSelectedItem takes its list branch and
                // checks the clicked button.
                boolean is_tablet = false;
                boolean is_vertical = false;
                ChangeSelectedItem(idx, is_tablet, is_vertical);

                // Labels not in the switch below, such as "Default", leave the id at ID_UNKNOWN
                // (9), and that value is still sent.
                int id = TurboGearItem.ID_UNKNOWN;
                String label = mItems.get(idx).getLabel();

                switch (label) {
                    case "Windows":
                        id = TurboGearItem.ID_WINDOWS;
                        break;
                    case "Silent":
                        id = TurboGearItem.ID_SILENT;
                        break;
                    case "Balanced":
                    case "Performance":
                        // Both names share ID_BALANCED (2); updateTurboGear later tells them apart
                        // through mBalancedFlag.
                        id = TurboGearItem.ID_BALANCED;
                        break;
                    case "Turbo":
                        id = TurboGearItem.ID_TURBO;
                        break;
                    case "Manual":
                        id = TurboGearItem.ID_MANUAL;
                        break;
                }

                DeviceManager manager = BaseApplication.getDeviceManager();
                // With no DeviceManager nothing is sent and the buttons stay enabled.
                if (manager != null) {
                    manager.setTurboGear(id);
                    // After sending, every button is disabled and masked until updateTurboGear
                    // calls enableItems(true) or rebuilds the list.
                    enableItems(false);
                }
            }
        }
    }

    /**
     * Vertical mode takes precedence over tablet mode; both hide the button list and show the
     * tablet chart with an explanatory text. The list branch checks only the button at idx and
     * unchecks the rest, so an idx of -1 unchecks every button and leaves the chart image as it
     * was.
     */
    private void ChangeSelectedItem(int idx, boolean is_tablet, boolean is_vertical) {
        // Fan labels are shown first; only the Windows and Manual cases hide them again below.
        showHyperFan(true);

        if (is_vertical) {
            mChart.setImageResource(R.drawable.asus_mac_radar_tablate);
            mChart.setVisibility(View.VISIBLE);

            mGroup.setVisibility(View.GONE);
            mTabletVerticalModeTitle.setVisibility(View.VISIBLE);
            mTabletVerticalModeContent.setText(R.string.vertical_mode_content);
            mTabletVerticalModeContent.setVisibility(View.VISIBLE);
        }
        else if (is_tablet) {
            mChart.setImageResource(R.drawable.asus_mac_radar_tablate);
            mChart.setVisibility(View.VISIBLE);

            mGroup.setVisibility(View.GONE);
            mTabletVerticalModeTitle.setVisibility(View.VISIBLE);
            mTabletVerticalModeContent.setText(R.string.tablet_mode_content);
            mTabletVerticalModeContent.setVisibility(View.VISIBLE);
        }
        else {
            mGroup.setVisibility(View.VISIBLE);
            mTabletVerticalModeTitle.setVisibility(View.GONE);
            mTabletVerticalModeContent.setVisibility(View.GONE);

            for (int i = 0; i < mItems.size(); ++i) {
                if (i == idx) {
                    Log.d(CommonDef.TAG, "set Turbo Gear: " + i);
                    mItems.get(i).getButton().setChecked(true);

                    String label = mItems.get(i).getLabel();
                    Log.d(CommonDef.TAG, "set Turbo Gear: " + label);

                    // A null label leaves the button checked but changes no chart.
                    if (label == null)
                        continue;

                    switch (label) {
                        case "Windows":
                            mChart.setImageResource(R.drawable.asus_mac_mode_windows);
                            mChart.setVisibility(View.VISIBLE);
                            showHyperFan(false);
                            break;
                        case "Silent":
                            mChart.setImageResource(R.drawable.asus_mac_mode_silence);
                            mChart.setVisibility(View.VISIBLE);
                            break;
                        // Default, Balanced and Performance share one chart image.
                        case "Default":
                        case "Balanced":
                        case "Performance":
                            mChart.setImageResource(R.drawable.asus_mac_mode_perfomance);
                            mChart.setVisibility(View.VISIBLE);
                            break;
                        case "Turbo":
                            mChart.setImageResource(R.drawable.asus_mac_mode_turbo);
                            mChart.setVisibility(View.VISIBLE);
                            break;
                        case "Manual":
                            mChart.setImageResource(R.drawable.asus_mac_mode_manual);
                            mChart.setVisibility(View.VISIBLE);
                            showHyperFan(false);
                            break;
                    }
                }
                else {
                    mItems.get(i).getButton().setChecked(false);
                }
            }
        }
    }

    public void clearItems() {
        // Hides the chart and drops all items and their row views; mChart and mGroup are used
        // directly, so the page must already be inflated.
        mChart.setVisibility(View.INVISIBLE);
        mItems.clear();
        mGroup.removeAllViews();
    }

    private void enableItems(boolean enabled) {
        for (int i = 0; i < mItems.size(); ++i) {
            // A button is turned on only if both the request and the item's own flag allow it, so
            // enableItems(true) never enables an item built as disabled; the mask covers any
            // button that ends up off.
            boolean on = enabled && mItems.get(i).enabled();
            mItems.get(i).getButton().setEnabled(on);
            ImageView mask = mItems.get(i).getMask();
            if (on) {
                mask.setVisibility(View.INVISIBLE);
            }
            else {
                mask.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the five fan labels keep their layout space while
     * hidden.
     */
    private void showHyperFan(boolean showflag) {
        if (showflag) {
            mHyperFan1.setVisibility(View.VISIBLE);
            mHyperFan2.setVisibility(View.VISIBLE);
            mHyperFan3.setVisibility(View.VISIBLE);
            mHyperFan4.setVisibility(View.VISIBLE);
            mHyperFan5.setVisibility(View.VISIBLE);
        }
        else {
            mHyperFan1.setVisibility(View.INVISIBLE);
            mHyperFan2.setVisibility(View.INVISIBLE);
            mHyperFan3.setVisibility(View.INVISIBLE);
            mHyperFan4.setVisibility(View.INVISIBLE);
            mHyperFan5.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps a known mode label to its localized string; any other label, including null, is
     * returned unchanged. As a side effect it sets mBalancedFlag for the Balanced and Performance
     * labels.
     */
    private String getLabelString(String label) {
        String labelUI = label;

        if ("Windows".equals(labelUI)) {
            labelUI = getString(R.string.hyper_fan_mode_windows);
        }
        else if ("Silent".equals(labelUI)) {
            labelUI = getString(R.string.hyper_fan_mode_silent);
        }
        else if ("Balanced".equals(labelUI)) {
            mBalancedFlag = true;
            labelUI = getString(R.string.hyper_fan_mode_balanced);
        }
        else if ("Turbo".equals(labelUI)) {
            labelUI = getString(R.string.hyper_fan_mode_turbo);
        }
        else if ("Manual".equals(labelUI)) {
            labelUI = getString(R.string.hyper_fan_mode_manual);
        }
        else if ("Performance".equals(labelUI)) {
            mBalancedFlag = false;
            labelUI = getString(R.string.hyper_fan_mode_performance);
        }

        return labelUI;
    }

    private void addItem(TurboGearItem item) {
        LayoutInflater inflater = LayoutInflater.from(BaseApplication.getAppContext());
        // Inflated with no parent, so the row joins the page only when mGroup.addView runs at the
        // end.
        final View inflate = inflater.inflate(R.layout.turbo_gear_item, null);
        RadioButton button = inflate.findViewById(R.id.ModeButton);
        item.setButton(button);
        // getLabelString runs here for every added item, which is how mBalancedFlag gets updated
        // before updateTurboGear reads it.
        button.setText(getLabelString(item.getLabel()));
        BaseApplication.setTextTypeface(button, BaseApplication.TYPEFACE_SEGOE);
        button.setOnClickListener(this);
        // Each item's own enabled state is applied here, and enableItems(true) later keeps that
        // state for each button.
        button.setEnabled(item.enabled());
        ImageView mask = inflate.findViewById(R.id.TurboGearMask);
        if (item.enabled()) {
            mask.setVisibility(View.INVISIBLE);
        }
        else {
            mask.setVisibility(View.VISIBLE);
        }
        item.setMask(mask);
        // The item and its view are appended together so list index and child order stay aligned.
        mItems.add(item);
        mGroup.addView(inflate);
    }

    public void updateTurboGear(TurboGear gear) {
        boolean connectPC = BaseApplication.getWithConnectPC();

        // Without a PC connection, when entered from the ROG ID page, only the logout layout is
        // shown and the item list is left as it is.
        if (!connectPC && BaseApplication.getEntryPoint() == BaseApplication.ENTRY_POINT_ROGID_PAGE) {
            mLogOutLayout.setVisibility(View.VISIBLE);
        }
        else {
            mLogOutLayout.setVisibility(View.GONE);

            // A null gear only re-enables the existing buttons, undoing the lock set in onClick,
            // without rebuilding anything.
            if (gear == null) {
                enableItems(true);
                return;
            }

            clearItems();

            // Items must be added before the mode is chosen below, because adding them sets
            // mBalancedFlag.
            for (int i = 0; i < gear.itemList.size(); ++i) {
                addItem(gear.itemList.get(i));
            }

            // For example, selected 2 (ID_BALANCED) with a "Performance" item added last sets
            // gCurrentMode to "Performance"; any id not listed sets the string "nuKnown", which
            // then matches an item only if one has that exact label.
            int id = gear.selected;
            if (id == TurboGearItem.ID_WINDOWS) {
                TurboGearItem.gCurrentMode = "Windows";
            }
            else if (id == TurboGearItem.ID_SILENT) {
                TurboGearItem.gCurrentMode = "Silent";
            }
            else if (id == TurboGearItem.ID_BALANCED) {
                if (mBalancedFlag) {
                    TurboGearItem.gCurrentMode = "Balanced";
                }
                else {
                    TurboGearItem.gCurrentMode = "Performance";
                }
            }
            else if (id == TurboGearItem.ID_TURBO) {
                TurboGearItem.gCurrentMode = "Turbo";
            }
            else if (id == TurboGearItem.ID_MANUAL) {
                TurboGearItem.gCurrentMode = "Manual";
            }
            else {
                TurboGearItem.gCurrentMode = "nuKnown";
            }

            // Stays -1 when no label equals gCurrentMode; if several match, the last index wins
            // because the loop does not stop early.
            int set_sel = -1;
            for (int idx = 0; idx < gear.itemList.size(); ++idx) {
                String text = gear.itemList.get(idx).getLabel();
                if (TurboGearItem.gCurrentMode.equals(text)) {
                    set_sel = idx;
                }
            }
            // The gear's tablet and vertical flags decide whether the button list or the tablet
            // text is shown.
            ChangeSelectedItem(set_sel, gear.IsTabletMode, gear.IsVertical);
        }
    }

    /**
     * Overrides the empty UIFragment hook so callers holding a UIFragment can empty this page.
     */
    @Override
    public void clearView() {
        clearItems();
    }

    /**
     * Inflates the page and caches every view the other methods use; none of them work before this
     * has run.
     */
    private View initPages(LayoutInflater inflater, ViewGroup container) {
        View mView = inflater.inflate(R.layout.turbo_gear_layout, container, false);

        mHyperFan1 = mView.findViewById(R.id.HyperFan1);
        BaseApplication.setTextTypeface(mHyperFan1, BaseApplication.TYPEFACE_SEGOE);

        mHyperFan2 = mView.findViewById(R.id.HyperFan2);
        BaseApplication.setTextTypeface(mHyperFan2, BaseApplication.TYPEFACE_SEGOE);

        mHyperFan3 = mView.findViewById(R.id.HyperFan3);
        BaseApplication.setTextTypeface(mHyperFan3, BaseApplication.TYPEFACE_SEGOE);

        mHyperFan4 = mView.findViewById(R.id.HyperFan4);
        BaseApplication.setTextTypeface(mHyperFan4, BaseApplication.TYPEFACE_SEGOE);

        mHyperFan5 = mView.findViewById(R.id.HyperFan5);
        BaseApplication.setTextTypeface(mHyperFan5, BaseApplication.TYPEFACE_SEGOE);

        mChart = mView.findViewById(R.id.RadarChart);

        mGroup = mView.findViewById(R.id.TurboRadioGroup);

        mTabletVerticalModeTitle = mView.findViewById(R.id.TabletVerticalModeTitle);
        BaseApplication.setTextTypeface(mTabletVerticalModeTitle, BaseApplication.TYPEFACE_SEGOE);

        mTabletVerticalModeContent = mView.findViewById(R.id.TabletVerticalModeContent);
        BaseApplication.setTextTypeface(mTabletVerticalModeContent, BaseApplication.TYPEFACE_SEGOE);

        mLogOutLayout = mView.findViewById(R.id.LogOutLayout);

        TextView logoutHint = mView.findViewById(R.id.LogOutText);
        // Lets links in the logout text respond to taps.
        logoutHint.setMovementMethod(LinkMovementMethod.getInstance());
        BaseApplication.setTextTypeface(logoutHint, BaseApplication.TYPEFACE_SEGOE);

        // The logout layout starts hidden; updateTurboGear decides later whether to show it.
        mLogOutLayout.setVisibility(View.GONE);

        return mView;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(CommonDef.TAG, "onCreateView " + this);
        return initPages(inflater, container);
    }

    @Override
    public void onDestroyView() {
        Log.d(CommonDef.TAG, "onDestroyView " + this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
