/*
 * Builds the Material 3 theme for the app. It records the dark flag in ROGColorScheme and picks a
 * color scheme. After composition it tints the host activity's status bar from ROGColorScheme,
 * then wraps the content in MaterialTheme with the shared Typography.
 */
package com.teltario.rog.libroguicore.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.teltario.rog.libroguicore.ext.findActivity

private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFFF2F2F2),
    secondary = Color(0xFFCCCCCC),
    tertiary = Color(0xFFB3B3B3),
    background = Color(0xFF181818)
)

private val LightColorScheme = lightColorScheme(
    primary = Color(0xFF1A1A1A),
    secondary = Color(0xFF4D4D4D),
    tertiary = Color(0xFF7F7F7F),
    background = Color(0xFFEFEFEF)
)

@Composable
fun ArmouryCrateAndroidTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {

    // This runs before the SideEffect below reads ROGColorScheme.backgroundPrimary, so that read
    // follows setDark(darkTheme).
    ROGColorScheme.setDark(darkTheme)

    val colorScheme = when {
        // Wallpaper-based colors apply only when dynamicColor is true and the API level is S (31)
        // or higher. For example, dynamicColor true on API 30 with darkTheme true falls to
        // DarkColorScheme.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    val view = LocalView.current
    // Design-tool previews report edit mode and have no real activity window to change.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the status bar follows darkTheme
        // changes. Its icons turn dark only when the theme is light.
        SideEffect {
            val context = view.context
            val activity = context.findActivity()
            // If no activity is found, the window is left unchanged.
            if (activity != null) {
                val window = activity.window
                window.statusBarColor = ROGColorScheme.backgroundPrimary.toArgb()
                WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars =
                    !darkTheme
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
