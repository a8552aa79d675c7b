/*
 * Byte constants for full adaptive ANC; IIR_UI, FIR_COEF_1 and FIR_COEF_2 match the mode codes 0,
 * 1 and 2.
 */
package com.lorvevel.libanc.constant;

public class FullAdaptiveAncUtils {
    public final static byte IIR_UI = 0;
    public final static byte FIR_COEF_1 = 1;
    public final static byte FIR_COEF_2 = 2;

    public final static byte DATA_IIR_UI = 0;
    public final static byte DATA_FIR_COEF = 1;

}
