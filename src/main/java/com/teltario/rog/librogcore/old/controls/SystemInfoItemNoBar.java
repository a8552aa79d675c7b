/*
 * A text-only info row: it inflates a layout with a label and a value and sets both from styled
 * attributes at construction. Afterwards only the value can change, through setNoBarItemValue.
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

public class SystemInfoItemNoBar extends LinearLayout {
    private TextView mTextViewItemValue;

    private String mItemName = "Item";
    private String mItemValue = "Value";

    public SystemInfoItemNoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The name and value must be read before initViews, which copies them into the inflated
        // text views.
        getValues(context.obtainStyledAttributes(attrs, R.styleable.SystemInfoItemNoBar, 0, 0));
        initViews(context);
    }

    public void setNoBarItemValue(String noByItemValue) {
        mTextViewItemValue.setText(noByItemValue);
        mItemValue = noByItemValue;
        invalidate();
    }

    private void getValues(TypedArray a) {
        // Absent attributes give null here, overriding the field defaults.
        mItemName = a.getString(R.styleable.SystemInfoItemNoBar_NoBarItemName);
        mItemValue = a.getString(R.styleable.SystemInfoItemNoBar_NoBarItemValue);
        a.recycle();
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.system_info_item_no_bar, this, true);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // The label view is kept local because the name is fixed after construction; only the
        // value view is stored for later updates.
        TextView textViewItemName;
        textViewItemName = (TextView) view.findViewById(R.id.InfoLabel);

        mTextViewItemValue = (TextView) view.findViewById(R.id.InfoValue);

        textViewItemName.setText(mItemName);
        mTextViewItemValue.setText(mItemValue);
    }
}
