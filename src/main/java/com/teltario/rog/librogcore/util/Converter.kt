/*
 * Parses locale-formatted number strings and rounds floats. toFloat and toInt share one decision
 * tree. Each counts the dots and commas, infers which one groups digits and which one marks
 * decimals, then strips spaces and grouping before parsing. toInt also drops everything after the
 * decimal point. Any exception is caught and yields 0.
 */
package com.teltario.rog.librogcore.util

import com.teltario.rog.libroglogger.RLog

object Converter {

    /**
     * Formats number with n decimals in the default locale and maps a comma decimal mark back to a
     * dot, so 3.14159 with n=2 becomes "3.14" or "3,14" and then 3.14. A negative n makes the
     * pattern invalid, and the result is 0.
     */
    fun floatFormatter(number: Float, n: Int): Float {
        var numberFloat = 0.00F
        try {
            val pattern = StringBuilder().apply {
                append("%.")
                append(n)
                append("f")
            }.toString()
            val numberStr = String.format(pattern, number)
            numberFloat = numberStr.replace(",", ".").toFloat()
        } catch (e: Exception) {
        }
        return numberFloat
    }

    /**
     * To consider these cases
     * 1. point > comma
     * 2. comma > point
     * 3. comma == point == 0
     * 4. comma == point > 0
     */
    fun toFloat(number: String): Float {
        return try {
            val pointCount = findPoint(number)
            val commaCount = findComma(number)

            // Several dots and fewer commas means the dots group digits, so "1.234.567,8" becomes
            // 1234567.8.
            if (pointCount > 1 && commaCount < pointCount) {
                number.replace(" ", "").replace(" ", "").replace(".", "").replace(",", ".").toFloat()
            } else if (commaCount > 1 && pointCount < commaCount) {
                number.replace(" ", "").replace(" ", "").replace(",", "").toFloat()
            } else if (pointCount == commaCount) {
                var numberSpace: String
                val list = number.toCharArray()
                if (list.size != 1) {
                    var isFrenchNumberFormat = false
                    // The first separator found decides, so "1.234,56" is read as dot-grouped and
                    // "1,234.56" as comma-grouped, and both give 1234.56.
                    for (c in list) {
                        if (c == '.') { // "EU" numberFormat, like 1.234,56
                            isFrenchNumberFormat = true
                            break
                        } else if (c == ',') { // "US" numberFormat, like 1,234.56
                            break
                        }
                    }
                    numberSpace = number.replace(" ", "").replace(" ", "")
                    if (isFrenchNumberFormat) {
                        numberSpace.replace(".", "").replace(",", ".").toFloat()
                    } else {
                        numberSpace.replace(",", "").toFloat()
                    }
                } else number.toFloat() // only one number like "6", "8"
            } else if (commaCount > 0 && pointCount == 0) {
                // A lone comma with no dot is read as a decimal mark, so "12,5" gives 12.5 and
                // "1,234" gives 1.234.
                number.replace(" ", "").replace(" ", "").replace(",", ".").toFloat()
            } else {
                // Only reached with exactly one dot and no comma, as in "12.5", which is parsed as
                // written.
                number.replace(" ", "").replace(" ", "").replace(",", "").toFloat()
            }
        } catch (e: Exception) {
            RLog.e("Converter.ToFloat = $e")
            0.0F
        }
    }

    /*To consider these cases
       * 1. point > comma
       * 2. comma > point
       * 3. comma == point == 0
       * 4. comma == point > 0
       * */
    // returns the integer part
    fun toInt(number: String): Int {
        return try {
            val pointCount = findPoint(number)
            val commaCount = findComma(number)

            if (pointCount > 1 && commaCount < pointCount) {
                // Taking the text before the first dot truncates toward zero, so "1.234.567,8"
                // gives 1234567 and "-3.7" gives -3.
                number.replace(" ", "").replace(" ", "").replace(".", "").replace(",", ".").split(".")[0].toInt()
            } else if (commaCount > 1 && pointCount < commaCount) {
                number.replace(" ", "").replace(" ", "").replace(",", "").split(".")[0].toInt()
            } else if (pointCount == commaCount) {
                var numberSpace: String
                val list = number.toCharArray()
                if (list.size != 1) {
                    var isFrenchNumberFormat = false
                    for (c in list) {
                        if (c == '.') { // "EU" numberFormat, like 1.234,56
                            isFrenchNumberFormat = true
                            break
                        } else if (c == ',') { // "US" numberFormat, like 1,234.56
                            break
                        }
                    }
                    numberSpace = number.replace(" ", "").replace(" ", "")
                    if (isFrenchNumberFormat) {
                        numberSpace.replace(".", "").replace(",", ".").split(".")[0].toInt()
                    } else {
                        numberSpace.replace(",", "").split(".")[0].toInt()
                    }
                } else number.toInt() // only one number like "6", "8"
            } else if (commaCount > 0 && pointCount == 0) {
                number.replace(" ", "").replace(" ", "").replace(",", ".").split(".")[0].toInt()
            } else {
                number.replace(" ", "").replace(" ", "").replace(",", "").split(".")[0].toInt()
            }
        } catch (e: Exception) {
            RLog.e("Converter.ToFloat = $e")
            0
        }
    }

    /**
     * Counts '.' characters, which is 0 for an empty string, and findComma does the same for ','.
     */
    private fun findPoint(input: String): Int {
        var pointCount = 0
        val list = input.toCharArray()
        for (c in list) {
            if (c == '.') pointCount++
        }
        return pointCount
    }

    private fun findComma(input: String): Int {
        var commaCount = 0
        val list = input.toCharArray()
        for (c in list) {
            if (c == ',') commaCount++
        }
        return commaCount
    }
}
