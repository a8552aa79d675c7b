/*
 * A profile row that inflates a name label and a value label, fills them from styled attributes,
 * and lets either be replaced later through its setter. Each setter updates the stored string and
 * its text view together.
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

public class UserCenterEliteItem extends LinearLayout {

    private TextView mEliteItemNameTextView;
    private TextView mEliteItemValueTextView;
    private String mEliteItemName;
    private String mEliteItemValue;

    public UserCenterEliteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read first so initViews can choose between the read strings and its
        // placeholders.
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.UserCenterEliteItem, 0, 0);
        getValues(a);
        initViews(context);
    }

    public void setEliteItemName(String strEliteItemName) {
        mEliteItemName = strEliteItemName;
        mEliteItemNameTextView.setText(mEliteItemName);
    }

    public void setEliteItemValue(String strEliteItemValue) {
        mEliteItemValue = strEliteItemValue;
        mEliteItemValueTextView.setText(mEliteItemValue);
    }

    private void getValues(TypedArray a) {
        // getString returns null for an absent attribute, and initViews relies on that null to
        // show placeholder text.
        mEliteItemName = a.getString(R.styleable.UserCenterEliteItem_EliteItemName);
        mEliteItemValue = a.getString(R.styleable.UserCenterEliteItem_EliteItemValue);
        a.recycle();
    }


    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.user_profile_elite_item, this, true);
        setOrientation(LinearLayout.VERTICAL);
        // Children stack vertically and align to the start edge, unlike the centred info items.
        setGravity(Gravity.START);

        mEliteItemNameTextView = (TextView) view.findViewById(R.id.ProfileLabel);
        // A missing name attribute shows the placeholder "Elite Item Name". The setters apply no
        // such fallback, so later null values go straight to the view.
        mEliteItemNameTextView.setText(mEliteItemName == null ? "Elite Item Name" : mEliteItemName);

        mEliteItemValueTextView = (TextView) view.findViewById(R.id.ProfileValue);
        mEliteItemValueTextView.setText(mEliteItemValue == null ? "Elite Item Value" : mEliteItemValue);

    }
}
