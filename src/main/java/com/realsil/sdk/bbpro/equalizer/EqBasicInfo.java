/*
 * Holds an equalizer's basic settings, decoded from a device packet, and carries them between
 * Android components as a Parcelable. parse reads the packet byte by byte. writeToParcel and the
 * Parcel constructor must keep the same field order: mode, state, entryNumber, activeIndex.
 */
package com.realsil.sdk.bbpro.equalizer;

import android.os.Parcel;
import android.os.Parcelable;

import com.realsil.sdk.core.logger.ZLogger;

import java.util.Locale;

public class EqBasicInfo implements Parcelable
{
    public boolean state = true; // 1 enable, 0 disable
    public int mode = 0;
    public int entryNumber;
    public int activeIndex;

    public EqBasicInfo(int mode, boolean state, int entryNumber, int activeIndex)
    {
        this.mode = mode;
        this.state = state;
        this.entryNumber = entryNumber;
        this.activeIndex = activeIndex;
    }

    /**
     * Returns null for a null array or one shorter than four bytes. Any bytes past the fourth are
     * ignored.
     */
    public static EqBasicInfo parse(byte[] value)
    {
        if (value == null || value.length < 4)
        {
            ZLogger.v("invalid packet");
            return null;
        }
        // Masking with 0xFF reads the byte as unsigned, so 0xFF gives 255 rather than -1.
        int mode = value[0] & 0xFF;
        // Only a byte of exactly 1 enables. 0, 2 or any other value gives false.
        boolean state = (value[1] == 1);
        int entryNumber = value[2] & 0xFF;
        int activeIndex = value[3] & 0xFF;

        return new EqBasicInfo(mode, state, entryNumber, activeIndex);
    }


    public String toString()
    {
        return String.format(Locale.US, "EqBasicInfo{mode=%d, state=%b, entryNumber=%d, activeIndex=%d}", mode,
                state, entryNumber, activeIndex);
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.mode);
        // The boolean is written as one byte. The constructor below treats any nonzero byte as
        // true.
        dest.writeByte(this.state ? (byte) (1) : 0);
        dest.writeInt(this.entryNumber);
        dest.writeInt(this.activeIndex);
    }

    public EqBasicInfo(Parcel in)
    {
        this.mode = in.readInt();
        this.state = in.readByte() != 0;
        this.entryNumber = in.readInt();
        this.activeIndex = in.readInt();
    }

    public static final Creator<EqBasicInfo> CREATOR = new Creator<EqBasicInfo>()
    {
        @Override
        public EqBasicInfo createFromParcel(Parcel source)
        {
            return new EqBasicInfo(source);
        }

        @Override
        public EqBasicInfo[] newArray(int size)
        {
            return new EqBasicInfo[size];
        }
    };
}
