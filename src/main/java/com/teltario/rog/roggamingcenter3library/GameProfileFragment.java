/*
 * Shows game profiles as rows of radio buttons inside one group and passes the user's choice to
 * the device manager. updateGameProfile rebuilds the rows from a profile list, and addItem
 * inflates each row and makes this fragment its click listener. The selectItem overloads refresh
 * which row is checked and the on or off default icon. A click selects a profile, masks and
 * disables every row, and sends a 1-based number to the device manager; setSelected or
 * updateGameProfile enable the rows again. When not connected to a PC and entered from the ROG ID
 * page, a log-out panel is shown instead, and initPages must run first because the other methods
 * use the views it looks up.
 */
package com.teltario.rog.roggamingcenter3library;

import android.content.Context;
import android.graphics.Bitmap;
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

import java.util.ArrayList;

public class GameProfileFragment extends UIFragment implements View.OnClickListener{
    private LinearLayout mGroup = null;
    /**
     * The selected profile as a 1-based number, where 0 means none; selectItem(mSelected - 1)
     * turns it back into a list index, so 0 gives -1 and no row is checked.
     */
    private int mSelected = 0;
    private ArrayList<GameProfile> mItems = new ArrayList<GameProfile>();
    private LinearLayout mLogOutLayout = null;

    public GameProfileFragment() {

    }

    /**
     * Only radio buttons registered in addItem call this, so the cast holds. The clicked row is
     * found by reference comparison, so clicking the third row sets mSelected to 3 and passes 3 to
     * selectGameProfile. All rows then stay disabled until setSelected or updateGameProfile
     * enables them.
     */
    public void onClick(View v) {
        RadioButton rb = (RadioButton)v;
        for(int i = 0; i < mItems.size(); i++) {
            if(rb == mItems.get(i).getButton()) {
                Log.d(CommonDef.TAG, "click Game Profile: " + i);
                mItems.get(i).getButton().setChecked(true);
                // Profiles with their own bitmap keep it, and only rows without an icon switch
                // between the on and off drawables.
                if(mItems.get(i).getIcon() == null) {
                    setDefaultIcon(mItems.get(i), true);
                }
                mSelected = i+1;
                enableItems(false);
                // If no device manager is available, the selection is only shown on screen.
                DeviceManager dm = BaseApplication.getDeviceManager();
                if (dm != null) {
                    dm.selectGameProfile(mSelected);
                }
            } else {
                mItems.get(i).getButton().setChecked(false);
                if(mItems.get(i).getIcon() == null) {
                    setDefaultIcon(mItems.get(i), false);
                }
            }
        }
    }

    /**
     * An index outside the list, such as -1, leaves every row unchecked.
     */
    public void selectItem(int index) {
        for(int i = 0; i < mItems.size(); i++) {
            if(i == index) {
                Log.d(CommonDef.TAG, "set Game Profile: " + i);
                mItems.get(i).getButton().setChecked(true);
                if(mItems.get(i).getIcon() == null) {
                    setDefaultIcon(mItems.get(i), true);
                }
            } else {
                mItems.get(i).getButton().setChecked(false);
                if(mItems.get(i).getIcon() == null) {
                    setDefaultIcon(mItems.get(i), false);
                }
            }
        }
    }

    /**
     * Compares the string with each profile's name, and every row whose name matches is checked. A
     * null argument would throw here, but selectItem(int, String) only calls this with a non-null
     * value.
     */
    private void selectItem(String guid) {
        for(int i = 0; i < mItems.size(); i++) {
            if(guid.equals(mItems.get(i).getName())) {
                Log.d(CommonDef.TAG, "set Game Profile: " + i);
                mItems.get(i).getButton().setChecked(true);
                if(mItems.get(i).getIcon() == null) {
                    setDefaultIcon(mItems.get(i), true);
                }
            } else {
                mItems.get(i).getButton().setChecked(false);
                if(mItems.get(i).getIcon() == null) {
                    setDefaultIcon(mItems.get(i), false);
                }
            }
        }
    }

    /**
     * A non-null guid takes priority, and the index is used only when guid is null.
     */
    public void selectItem(int index, String guid) {
        if(guid != null) {
            selectItem(guid);
        } else {
            selectItem(index);
        }
    }

    public void clearItems() {

        // In the same state that shows the log-out panel, only the list is emptied and the views
        // stay in mGroup. Otherwise both are cleared, so a rebuild does not add duplicate rows.
        if( (BaseApplication.getWithConnectPC() == false) && (BaseApplication.getEntryPoint() == BaseApplication.ENTRY_POINT_ROGID_PAGE) ) {

            //clear array list only
            mItems.clear();

        } else {
            mItems.clear();
            mGroup.removeAllViews();
        }
    }

    private void addItem(GameProfile item) {
        Context context = BaseApplication.getAppContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, then attached to mGroup at the end of this method.
        View v = inflater.inflate(R.layout.game_profile_item, null);
        item.setView(v);
        // The view and button are stored on the profile before setDefaultIcon runs, because it
        // reads the view back from the profile.
        RadioButton rb = (RadioButton) v.findViewById(R.id.GameProfileRadioButton);
        item.setButton(rb);
        rb.setText(item.getName());
        BaseApplication.setTextTypeface(rb, BaseApplication.TYPEFACE_SEGOE);
        rb.setOnClickListener(this);
        Bitmap bitmap = item.getIcon();
        ImageView icon = (ImageView)v.findViewById(R.id.GameProfileIcon);
        if(bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            Log.d(CommonDef.TAG, "profile with default icon");
            setDefaultIcon(item, false);
        }

        // mItems keeps the same order as the children of mGroup, so a list index is also the row's
        // position on screen.
        mItems.add(item);

        mGroup.addView(v);
    }

    private void setDefaultIcon(GameProfile item, boolean isSelected) {
        View v = item.getView();
        ImageView icon = (ImageView)v.findViewById(R.id.GameProfileIcon);
        if(icon != null) {
            if(isSelected == true) {
                icon.setImageResource(R.drawable.asus_gc_game_profile_ic_on);
            } else {
                icon.setImageResource(R.drawable.asus_gc_game_profile_ic_off);
            }
        }
    }

    /**
     * The mask overlay is visible while rows are disabled and INVISIBLE, which keeps its layout
     * space, while they are enabled.
     */
    private void enableItems(boolean enable) {
        for(int i = 0; i < mItems.size(); i++) {

            mItems.get(i).getButton().setEnabled(enable);
            View tempView = mItems.get(i).getView();
            ImageView mask = (ImageView)tempView.findViewById(R.id.GameProfileMask);
            if(enable == true) {
                mask.setVisibility(View.INVISIBLE);
            } else {
                mask.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateGameProfile(ArrayList<GameProfile> profiles) {

        boolean isConnect = BaseApplication.getWithConnectPC();
        int entryPoint = BaseApplication.getEntryPoint();

        if( (isConnect == false) && (entryPoint == BaseApplication.ENTRY_POINT_ROGID_PAGE)) {

            mLogOutLayout.setVisibility(View.VISIBLE);

        } else {

            mLogOutLayout.setVisibility(View.GONE);

            // A null list keeps the current rows and only enables them again.
            if(profiles == null) {
                enableItems(true);
                return;
            }

            clearItems();

            for (int i = 0; i < profiles.size(); i++) {
                addItem(profiles.get(i));
            }
            // Applies the last 1-based selection to the rebuilt rows.
            selectItem(mSelected - 1);

            enableItems(true);
        }
    }

    /**
     * selected is 1-based, so passing 0 unchecks every row.
     */
    public void setSelected(int selected) {
        mSelected = selected;
        selectItem(mSelected - 1);
        enableItems(true);
    }

    private View initPages(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.game_profile_layout, container, false);
        mGroup = (LinearLayout) v.findViewById(R.id.GameProfileGroup);
        mLogOutLayout = (LinearLayout) v.findViewById(R.id.LogOutLayout);

        TextView logout = (TextView) v.findViewById(R.id.LogOutText);
        // Makes links in the log-out text clickable.
        logout.setMovementMethod(LinkMovementMethod.getInstance());
        BaseApplication.setTextTypeface(logout, BaseApplication.TYPEFACE_SEGOE);

        // Starts hidden but keeps its space, and updateGameProfile later sets it to VISIBLE or
        // GONE.
        mLogOutLayout.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public void clearView() {
        // Uses clearItems, so the same connection and entry-point check decides whether the row
        // views are removed.
        clearItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(CommonDef.TAG, "onCreateView " + this.toString());
        return initPages(inflater, container);
    }

    @Override
    public void onDestroyView(){
        Log.d(CommonDef.TAG, "onDestroyView " + this.toString());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

}
