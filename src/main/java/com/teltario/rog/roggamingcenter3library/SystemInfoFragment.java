/*
 * Builds a three-tab readout of CPU, GPU and storage readings and refreshes it from a SystemInfo
 * snapshot. onCreateView calls initPages, which inflates the shell layout, builds each page's rows
 * through the init*Info methods and wires the pages into a ViewPager and TabLayout. The init*Info
 * methods keep each row's views in a SystemInfoItem holder so the update*Page methods can write to
 * them later. update dereferences mMainLayout, mLogOutLayout and every holder, so it must only run
 * after onCreateView. It then either fills all three pages or shows the log-out panel.
 */
package com.teltario.rog.roggamingcenter3library;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class SystemInfoFragment extends UIFragment {

    /**
     * Holds one row's views. label is set only by addInfoItemNoBar and progressBar only by
     * addInfoItem, so each field stays null for the other kind of row.
     */
    private static class SystemInfoItem {
        public TextView label;
        public TextView value;
        public SystemInfoProgressBar progressBar;
    }

    /**
     * Custom GPU clock row, created in initGPUInfo and refreshed through its own update method
     * rather than through updateBar.
     */
    private SystemInfoGPUFreqItem mGPUFreq;
    private LinearLayout mMainLayout;
    private LinearLayout mLogOutLayout;
    private ViewPager mSystemInfoPager;
    private TabLayout mSystemInfoTabLayout;

    /**
     * Page views in tab order CPU, GPU, storage. The adapter serves them by index, so a list index
     * equals its pager position and must line up with PAGE_TITLE_IDS. The list is cleared in
     * onDestroyView so a recreated view does not append a second set behind the first.
     */
    private final ArrayList<View> mPageList = new ArrayList<>();

    /**
     * Indexed by pager position in getPageTitle, so it needs at least as many entries as mPageList
     * or that lookup throws ArrayIndexOutOfBoundsException.
     */
    private final int PAGE_TITLE_IDS[] = {
            R.string.system_title_0,
            R.string.system_title_1,
            R.string.system_title_3
    };

    private SystemInfoItem
            mCPUCPUClock = null,
            mCPUUsage = null,
            mCPUTemp = null,
            mCPUMemClock = null,
            mCPUFan = null,
            mCPUVoltage = null;

    private SystemInfoItem
            mGPUUsage = null,
            mGPUTemp = null,
            mGPUMemClock = null,
            mGPUFan = null,
            mGPUVoltage = null,
            mGPUTGP = null;

    private SystemInfoItem
            mStorageMem = null,
            mStorageDisk = null,
            mStorageSystemAcoustic = null;

    /**
     * Both layouts stay null until onCreateView inflates them; clearView checks mMainLayout for
     * that reason.
     */
    public SystemInfoFragment() {
        super();

        mMainLayout = null;
        mLogOutLayout = null;
    }

    private void addInfoItem(SystemInfoItem item, final int labelStringId, LayoutInflater inflater, LinearLayout parent) {
        // Inflated without a root, so the row gets default LinearLayout params when parent.addView
        // attaches it.
        final View itemView = inflater.inflate(R.layout.system_info_item, null);

        final TextView labelTV = itemView.findViewById(R.id.InfoLabel);
        BaseApplication.setTextTypeface(labelTV, BaseApplication.TYPEFACE_ROBOTO_REGULAR);

        labelTV.setText(labelStringId);

        // The label view is not stored for rows with a bar, so their label cannot be hidden later
        // the way the no-bar rows' labels are.
        item.value = itemView.findViewById(R.id.InfoValue);
        item.progressBar = itemView.findViewById(R.id.SystemInfoProgressBarBlue);

        parent.addView(itemView);
    }

    private void addInfoItemNoBar(SystemInfoItem item, final int labelStringId, LayoutInflater inflater, LinearLayout parent) {
        final View itemView = inflater.inflate(R.layout.system_info_item_no_bar, null);

        final TextView labelTV = itemView.findViewById(R.id.InfoLabel);
        BaseApplication.setTextTypeface(labelTV, BaseApplication.TYPEFACE_ROBOTO_REGULAR);

        labelTV.setText(labelStringId);

        item.label = labelTV;
        item.value = itemView.findViewById(R.id.InfoValue);

        parent.addView(itemView);
    }

    /**
     * Called first in initGPUInfo, so the frequency item sits above the usage row on the GPU page.
     */
    private void addGPUFrequencyItem(LinearLayout parent) {
        mGPUFreq = new SystemInfoGPUFreqItem(getContext());
        parent.addView(mGPUFreq);
    }

    private void initCPUInfo(LayoutInflater inflater, View pageView) {
        LinearLayout parent = pageView.findViewById(R.id.CPUPageLayout);

        mCPUCPUClock = new SystemInfoItem();
        addInfoItem(mCPUCPUClock, R.string.system_label_cpu_clock, inflater, parent);

        mCPUUsage = new SystemInfoItem();
        addInfoItem(mCPUUsage, R.string.system_label_usage, inflater, parent);

        mCPUTemp = new SystemInfoItem();
        addInfoItem(mCPUTemp, R.string.system_label_temperature, inflater, parent);

        mCPUMemClock = new SystemInfoItem();
        addInfoItem(mCPUMemClock, R.string.system_label_memory_clock, inflater, parent);

        mCPUFan = new SystemInfoItem();
        addInfoItem(mCPUFan, R.string.system_label_fan, inflater, parent);

        mCPUVoltage = new SystemInfoItem();
        addInfoItem(mCPUVoltage, R.string.system_label_voltage, inflater, parent);
    }

    private void initGPUInfo(LayoutInflater inflater, View pageView) {
        LinearLayout parent = pageView.findViewById(R.id.GPUPageLayout);

        addGPUFrequencyItem(parent);

        mGPUUsage = new SystemInfoItem();
        addInfoItem(mGPUUsage, R.string.system_label_usage, inflater, parent);

        mGPUTemp = new SystemInfoItem();
        addInfoItem(mGPUTemp, R.string.system_label_temperature, inflater, parent);

        mGPUMemClock = new SystemInfoItem();
        addInfoItem(mGPUMemClock, R.string.system_label_memory_clock, inflater, parent);

        mGPUFan = new SystemInfoItem();
        addInfoItem(mGPUFan, R.string.system_label_fan, inflater, parent);

        mGPUVoltage = new SystemInfoItem();
        addInfoItem(mGPUVoltage, R.string.system_label_voltage, inflater, parent);

        mGPUTGP = new SystemInfoItem();
        addInfoItemNoBar(mGPUTGP, R.string.system_label_tgp, inflater, parent);
    }

    private void initStorageInfo(LayoutInflater inflater, View pageView) {
        LinearLayout parent = pageView.findViewById(R.id.StoragePageLayout);

        mStorageMem = new SystemInfoItem();
        addInfoItem(mStorageMem, R.string.system_label_memory, inflater, parent);

        mStorageDisk = new SystemInfoItem();
        addInfoItem(mStorageDisk, R.string.system_label_disk, inflater, parent);

        mStorageSystemAcoustic = new SystemInfoItem();
        addInfoItemNoBar(mStorageSystemAcoustic, R.string.system_label_fan_acoustic, inflater, parent);
    }

    /**
     * Returns the inflated root for onCreateView, or null if inflation yields nothing, in which
     * case no field is set.
     */
    private View initPages(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(
                R.layout.system_info_layout,
                container, false);

        if (contentView != null) {
            mMainLayout = contentView.findViewById(R.id.SystemInfoMainLayout);
            // Hidden until update or clearView first shows it.
            mMainLayout.setVisibility(View.INVISIBLE);

            mSystemInfoTabLayout = contentView.findViewById(R.id.SystemInfoTabLayout);
            mSystemInfoPager = contentView.findViewById(R.id.SystemInfoViewPager);

            View pageView;

            // The order of the three add calls fixes the tab order and must match PAGE_TITLE_IDS.
            pageView = inflater.inflate(R.layout.system_cpu_page, null);
            initCPUInfo(inflater, pageView);
            mPageList.add(pageView);

            pageView = inflater.inflate(R.layout.system_gpu_page, null);
            initGPUInfo(inflater, pageView);
            mPageList.add(pageView);

            pageView = inflater.inflate(R.layout.system_storage_page, null);
            initStorageInfo(inflater, pageView);
            mPageList.add(pageView);

            PagerAdapter systemInfoAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return mPageList.size();
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    // The page view itself is returned as the key object, which is what
                    // isViewFromObject compares by identity and what destroyItem casts back to
                    // View to remove.
                    View view = mPageList.get(position);
                    container.addView(view);

                    return view;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return getString(PAGE_TITLE_IDS[position]);
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }
            };

            mSystemInfoPager.setAdapter(systemInfoAdapter);
            mSystemInfoPager.setCurrentItem(0);
            // Builds the tabs from the adapter's count and getPageTitle, so the adapter must be
            // set before this call.
            mSystemInfoTabLayout.setupWithViewPager(mSystemInfoPager);

            mLogOutLayout = contentView.findViewById(R.id.LogOutLayout);

            final TextView logoutTV = contentView.findViewById(R.id.LogOutText);
            logoutTV.setMovementMethod(LinkMovementMethod.getInstance());
            BaseApplication.setTextTypeface(logoutTV, BaseApplication.TYPEFACE_SEGOE);

            // The log-out panel stays gone until update finds the condition for showing it.
            mLogOutLayout.setVisibility(View.GONE);
        }

        return contentView;
    }

    /**
     * Zero hides the bar with GONE, collapsing its space, and values above 100 are clamped. For
     * example, 130 draws as 100. Negative values pass through unchanged.
     */
    private void updateBar(SystemInfoItem item, int percent) {
        item.progressBar.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);

        item.progressBar.setPercentage(
                percent > 100 ? 100 : percent);
    }

    /**
     * Each bar is value * 100 / max in int arithmetic, and a zero max yields 0, which hides the
     * bar. For example, cpu_freq 2400 with cpu_freq_max 4800 gives 50.
     */
    private void updateCPUPage(SystemInfo info) {
        mCPUCPUClock.value.setText(getString(R.string.value_format, info.cpu_freq, "MHz"));

        updateBar(
                mCPUCPUClock,
                info.cpu_freq_max != 0 ?
                        info.cpu_freq * 100 / info.cpu_freq_max :
                        0);

        mCPUUsage.value.setText(getString(R.string.value_format, info.cpu_usage, "%"));

        updateBar(
                mCPUUsage,
                info.cpu_usage_max != 0 ?
                        info.cpu_usage * 100 / info.cpu_usage_max :
                        0);

        mCPUTemp.value.setText(getString(R.string.value_format, info.cpu_temp, "\u00B0C"));


        updateBar(
                mCPUTemp,
                info.cpu_temp_max != 0 ?
                        info.cpu_temp * 100 / info.cpu_temp_max :
                        0);

        mCPUMemClock.value.setText(getString(R.string.value_format, info.cpu_mem_freq, "MHz"));

        updateBar(
                mCPUMemClock,
                info.cpu_mem_freq_max != 0 ?
                        info.cpu_mem_freq * 100 / info.cpu_mem_freq_max :
                        0);

        mCPUFan.value.setText(getString(R.string.value_format, info.cpu_fan, "RPM"));

        updateBar(
                mCPUFan,
                info.cpu_fan_max != 0 ?
                        info.cpu_fan * 100 / info.cpu_fan_max :
                        0);

        mCPUVoltage.value.setText(getString(R.string.value_format, info.cpu_vol, "mV"));

        updateBar(
                mCPUVoltage,
                info.cpu_vol_max != 0 ?
                        info.cpu_vol * 100 / info.cpu_vol_max :
                        0);
    }

    private void updateGPUPage(SystemInfo info) {
        mGPUFreq.update(info);

        mGPUUsage.value.setText(getString(R.string.value_format, info.gpu_usage, "%"));

        updateBar(
                mGPUUsage,
                info.gpu_usage_max != 0 ?
                        info.gpu_usage * 100 / info.gpu_usage_max :
                        0);

        // A gpu_status of 0 swaps the temperature text for the power-saving string. The bar below
        // is still computed from the raw gpu_temp.
        if (info.gpu_status == 0) {
            mGPUTemp.value.setText(R.string.system_value_power_saving);
        } else {
            mGPUTemp.value.setText(getString(R.string.value_format, info.gpu_temp, "\u00B0C"));
        }

        updateBar(
                mGPUTemp,
                info.gpu_temp_max != 0 ?
                        info.gpu_temp * 100 / info.gpu_temp_max :
                        0);

        if (info.gpu_status == 0) {
            mGPUMemClock.value.setText(R.string.system_value_power_saving);
        } else {
            mGPUMemClock.value.setText(getString(R.string.value_format, info.gpu_mem_freq, "MHz"));
        }

        updateBar(
                mGPUMemClock,
                info.gpu_mem_freq_max != 0 ?
                        info.gpu_mem_freq * 100 / info.gpu_mem_freq_max :
                        0);

        mGPUFan.value.setText(getString(R.string.value_format, info.gpu_fan, "RPM"));

        updateBar(
                mGPUFan,
                info.gpu_fan_max != 0 ?
                        info.gpu_fan * 100 / info.gpu_fan_max :
                        0);

        mGPUVoltage.value.setText(getString(R.string.value_format, info.gpu_vol, "mV"));

        updateBar(
                mGPUVoltage,
                info.gpu_vol_max != 0 ?
                        info.gpu_vol * 100 / info.gpu_vol_max :
                        0);

        // The true branch only sets text and does not touch visibility. The false branch hides
        // both label and value while keeping their space.
        if (info.gpu_tgp_flag) {
            mGPUTGP.value.setText(getString(R.string.value_format, info.gpu_tgp, "W"));
        } else {
            mGPUTGP.label.setVisibility(View.INVISIBLE);
            mGPUTGP.value.setVisibility(View.INVISIBLE);
        }
    }

    private void updateStoragePage(SystemInfo info) {
        // Free space is mem_size subtracted from mem_size_max, and both sides of the text are
        // rounded to one decimal. For example, a max of 16.0 and a mem_size of 10.4 give "5.6/16.0
        // GB" before getFloatString.
        float freeMemory = info.mem_size_max - info.mem_size;

        double roundedFreeMemory = Math.round(freeMemory * 10) / 10.0;
        double totalMemory = Math.round(info.mem_size_max * 10) / 10.0;

        String memoryText = BaseApplication.getFloatString(
                roundedFreeMemory + "/" + totalMemory + " GB");

        mStorageMem.value.setText(memoryText);

        // The percentage of free memory is computed in float and truncated by the int cast. For
        // example, 5.6 * 100 / 16 gives 35. A zero max yields 0 instead of dividing.
        updateBar(
                mStorageMem,
                (int) (info.mem_size_max != 0f ?
                        freeMemory * 100 / info.mem_size_max :
                        0));

        // Same derivation as memory: disk_size is subtracted from disk_size_max, rounded to one
        // decimal, and the free share feeds the bar.
        float freeDisk = info.disk_size_max - info.disk_size;

        double roundedFreeDisk = Math.round(freeDisk * 10) / 10.0;
        double totalDisk = Math.round(info.disk_size_max * 10) / 10.0;

        String diskText = BaseApplication.getFloatString(
                roundedFreeDisk + "/" + totalDisk + " GB");

        mStorageDisk.value.setText(diskText);

        updateBar(
                mStorageDisk,
                (int) (info.disk_size_max != 0f ?
                        freeDisk * 100 / info.disk_size_max :
                        0));

        // Uses the float format string, unlike the other rows, and hides label and value when
        // storage_fan_flag is false.
        if (info.storage_fan_flag) {
            mStorageSystemAcoustic.value.setText(getString(
                    R.string.value_float_format, info.storage_fan, " dBA"));
        } else {
            mStorageSystemAcoustic.label.setVisibility(View.INVISIBLE);
            mStorageSystemAcoustic.value.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The pages are filled when connected to a PC or when the entry point is anything but the ROG
     * ID page. Otherwise only the log-out panel is shown, and mMainLayout's visibility is left as
     * it was.
     */
    public void update(SystemInfo info) {
        if (BaseApplication.getWithConnectPC() ||
                BaseApplication.getEntryPoint() != BaseApplication.ENTRY_POINT_ROGID_PAGE) {
            mMainLayout.setVisibility(View.VISIBLE);
            mLogOutLayout.setVisibility(View.GONE);

            updateCPUPage(info);
            updateGPUPage(info);
            updateStoragePage(info);
        } else {
            mLogOutLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearView() {
        // The null check covers calls made before onCreateView has run.
        if (mMainLayout != null) {
            mMainLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(CommonDef.TAG, "onCreateView " + this);

        return initPages(inflater, container);
    }

    @Override
    public void onDestroyView() {
        Log.d(CommonDef.TAG, "onDestroyView " + this);

        // Drops the pager references and clears the page list so the next onCreateView rebuilds a
        // fresh set. The holder fields and mMainLayout keep pointing at the old views until then.
        mSystemInfoTabLayout = null;
        mSystemInfoPager = null;
        mPageList.clear();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(CommonDef.TAG, "onViewCreated " + this);
    }
}
