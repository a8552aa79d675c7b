/*
 * A labelled info row that inflates a layout with a name, a value text and a percentage bar, and
 * fills them from styled attributes at construction. Later, setItemValue and setProgressBarValue
 * push new values straight into the child views, and a zero percent removes the bar from layout.
 */
package com.teltario.rog.librogcore.old.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.old.SystemInfoProgressBar;

public class SystemInfoItem extends LinearLayout {

    private SystemInfoProgressBar mProgressBar;
    private TextView mTextViewItemName;
    private TextView mTextViewItemValue;

    private String mItemName = "Item";
    private String mItemValue = "Value";
    /**
     * Holds only the attribute value applied in initViews; setProgressBarValue does not update it.
     */
    private Integer mProgressBarValue = new Integer(50);

    public SystemInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before inflation because initViews writes the stored name, value and
        // percentage into the new child views.
        getValues(context.obtainStyledAttributes(attrs, R.styleable.SystemInfoItem, 0, 0));
        initViews(context);
    }

    public void setItemValue(String itemValue) {
        mTextViewItemValue.setText(itemValue);
        mItemValue = itemValue;
        invalidate();
    }

    public void setProgressBarValue(int percent) {
        mProgressBar.setPercentage(percent);
        // GONE rather than INVISIBLE, so a zero percent gives up the bar's space in the layout.
        mProgressBar.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
        invalidate();
    }

    private void getValues(TypedArray a) {
        // getString yields null when the attribute is absent, which replaces the field's default
        // text.
        mItemName = a.getString(R.styleable.SystemInfoItem_ItemName);
        mItemValue = a.getString(R.styleable.SystemInfoItem_ItemValue);
        mProgressBarValue = a.getInteger(R.styleable.SystemInfoItem_ProgressBarValue, 50);
        a.recycle();
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.system_info_item, this, true);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        mProgressBar = (SystemInfoProgressBar) view.findViewById(R.id.SystemInfoProgressBarBlue);
        mTextViewItemName = (TextView) view.findViewById(R.id.InfoLabel);
        mTextViewItemValue = (TextView) view.findViewById(R.id.InfoValue);

        mProgressBar.setPercentage(mProgressBarValue);
        mTextViewItemName.setText(mItemName);
        mTextViewItemValue.setText(mItemValue);
    }
}
