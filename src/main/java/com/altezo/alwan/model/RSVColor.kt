package com.altezo.alwan.model

import androidx.compose.ui.graphics.Color
import com.altezo.alwan.rotationToHue
import kotlin.math.pow

// Largest value a 16 bit component can hold
internal val MAX_PACKED_VALUE = 2.0f.pow(16).toInt() - 1

/**
 * Pack HSV values into a Long, using 16 bits for h,s,v
 */
internal fun pack(h: Float, s: Float, v: Float): Long {
    // Out-of-range input throws, because larger values would spill into the neighbouring 16-bit
    // field.
    require(h in 0f..360f)
    require(s in 0f..1f)
    require(v in 0f..1f)
    // Layout is h in bits 32..47, s in bits 16..31 and v in bits 0..15; e.g. s = 0.5 packs to
    // 32767.
    val packed = ((h / 360 * MAX_PACKED_VALUE).toULong() shl 32) or
            ((s * MAX_PACKED_VALUE).toULong() shl 16) or
            (v * MAX_PACKED_VALUE).toULong()
    return packed.toLong()
}


/**
 * RSV color space ([r]otation , [s]aturation , [v]alue)
 */
@JvmInline
value class RSVColor private constructor(private val value: Long) {

    /**
     * Get the rotation component in range [0..360]
     */
    val r: Float // extract bits 32..47
        get() {
            // Packing truncates, so values read back can be slightly smaller than those stored,
            // e.g. 0.5 reads as about 0.49999.
            return 360f * (value.toULong() shr 32 and 65535.toULong()).toFloat() / MAX_PACKED_VALUE
        }

    /**
     * Get the saturation component in range [0..1]
     */
    val s: Float  // extract the next 16 bits
        get() = ((value.toULong() shr 16 and 65535.toULong()).toFloat() / MAX_PACKED_VALUE)

    /**
     * Get the value component in range [0..1]
     */
    val v: Float
        get() = (value.toULong() and 65535.toULong()).toFloat() / MAX_PACKED_VALUE

    fun toColor(): Color {
        return Color.hsv(
            hue = rotationToHue(r),
            saturation = s,
            value = v,
        )
    }

    /**
     * Parameter h receives a rotation, since it defaults to r.
     */
    fun copy(
        h: Float = r,
        s: Float = this.s,
        v: Float = this.v,
    ): RSVColor =
        RSVColor(h, s, v)

    internal constructor(h: Float, s: Float, v: Float) : this(pack(h, s, v))

    override fun toString(): String {
        val mul = 10000
        // s and v are shown as whole percentages, e.g. 0.4567 prints 45.
        return "HSV(h = $r, s = ${(s * mul).toInt() / 100}, v = ${(v * mul).toInt() / 100})"
    }
}
