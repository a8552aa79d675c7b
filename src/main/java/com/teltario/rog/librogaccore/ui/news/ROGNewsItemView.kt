/*
 * Draws one news entry as a tappable list row: an 88dp thumbnail on the left, with the date, title
 * and description stacked beside it, then a divider with gaps above and below. The whole column
 * sends taps to the caller's onTap callback. The view reads only the item's bitmap, date, title
 * and description and keeps no state of its own. When the item has no bitmap, a grey square of the
 * same size stands in, so the text does not shift when an image arrives.
 */
package com.teltario.rog.librogaccore.ui.news

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

@Composable
fun ROGNewsItemView(item: ROGNewsItem, onTap: () -> Unit) {
    // The clickable modifier sits on the outer column, so the tap area covers the row and the
    // divider spacing below it.
    Column(
        modifier = Modifier.clickable { onTap() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The row's height is fixed, so it never grows with its text. After the 12dp top and
        // bottom padding, 112 - 24 leaves 88dp, exactly the thumbnail's height. The title and
        // description must share that space.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(112.dp)
                .padding(start = 24.dp, top = 12.dp, end = 0.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Reading the bitmap into a local value lets the null check below smart-cast it to
            // non-null in the else branch.
            val bitmap = item.bitmap
            if (bitmap == null) {
                // Placeholder square while no image is available
                Box(
                    modifier = Modifier
                        .width(88.dp)
                        .height(88.dp)
                        .background(ROGColorScheme.basic80),
                )
            } else {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "",
                    modifier = Modifier
                        .width(88.dp)
                        .height(88.dp)
                )
            }

            Spacer(modifier = Modifier.width(20.dp))

            // Centring this column vertically keeps short text level with the middle of the 88dp
            // thumbnail.
            Column(
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // Sizes go 10sp for the date, 14sp for the title and 12sp for the description, so
                // the title stands out.
                Text(
                    text = item.date,
                    color = ROGColorScheme.textSubTitlePrimary,
                    fontSize = 10.sp,
                    fontFamily =  FontFamily.SansSerif
                )
                Spacer(modifier = Modifier
                    .height(4.dp)
                    .fillMaxWidth())
                Text(
                    text = item.title,
                    color = ROGColorScheme.textPrimary,
                    fontSize = 14.sp,
                    fontFamily =  FontFamily.SansSerif
                )
                Spacer(modifier = Modifier
                    .height(4.dp)
                    .fillMaxWidth())
                Text(
                    text = item.description,
                    color = ROGColorScheme.textSubTitlePrimary,
                    fontSize = 12.sp,
                    fontFamily =  FontFamily.SansSerif,
                )
            }
        }

        // Below the row come 8dp, a 1dp divider and 8dp, which is 17dp. Each item is therefore 112
        // + 17 = 129dp tall.
        Spacer(modifier = Modifier
            .height(8.dp)
            .fillMaxWidth())
        HorizontalDivider(thickness = 1.dp, color = ROGColorScheme.basic80)
        Spacer(modifier = Modifier
            .height(8.dp)
            .fillMaxWidth())
    }
}

@Preview
@Composable
private fun ROGNewsItemViewPreview() {
    ArmouryCrateAndroidTheme {

    }
}
