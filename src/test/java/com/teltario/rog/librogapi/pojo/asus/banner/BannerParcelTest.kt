/*
 * Writes a Banner holding nested BannerItem, ItemContent and BannerMdaTag values to a Parcel,
 * rewinds the parcel and reads it back through Banner.CREATOR. The copy must equal the original.
 * This only holds if writeToParcel and the creator handle every field, nested ones included, in
 * the same order.
 */
package com.teltario.rog.librogapi.pojo.asus.banner

import android.app.Application
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BannerParcelTest {
    @Test
    fun bannerWithNestedItemsSurvivesAParcel() {
        val mobile = BannerItem("image", "g1", "c1", ItemContent("d.png", "m.png"), "new", 1)
        val desktop = BannerItem("video", "g2", "c2", ItemContent("d.mp4", "m.mp4"), "", 0)
        val banner = Banner(
            "https://example.test/a", "More", "spring", "desc", "alt", "hero",
            BannerMdaTag("tag", "tag.png"), mobile, desktop
        )
        val parcel = Parcel.obtain()
        banner.writeToParcel(parcel, 0)
        // Reading starts at the current data position, which is at the end after writing, so the
        // parcel must be rewound to 0 first.
        parcel.setDataPosition(0)
        val copy = Banner.CREATOR.createFromParcel(parcel)
        // The parcel is recycled only after the copy is made, because the copy is read from it.
        parcel.recycle()
        assertEquals(banner, copy)
    }
}
