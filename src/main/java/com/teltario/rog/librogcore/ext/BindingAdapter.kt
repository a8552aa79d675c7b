/*
 * Data-binding adapters that set an ImageView bitmap or build HTML text from nested format
 * strings.
 */
package com.teltario.rog.librogcore.ext

import android.graphics.Bitmap
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter

@BindingAdapter("setBitmap")
fun setIconBitmap(iv: ImageView, bitmap: Bitmap?) {
    iv.setImageBitmap(bitmap)
}

@BindingAdapter("mainText", "url", "ppText")
fun format(textView: TextView, mainText: String, url: String, ppText: String) {
    // ppText fills url's placeholder, and that result fills mainText's: "See %s", "<b>%s</b>",
    // "terms" gives "See <b>terms</b>".
    textView.text = Html.fromHtml(String.format(mainText, url.format(ppText)))
}
