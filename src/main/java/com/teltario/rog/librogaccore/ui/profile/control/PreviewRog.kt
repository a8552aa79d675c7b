package com.teltario.rog.librogaccore.ui.profile.control

import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview of a profile control with its background.
 */
@Preview(showBackground = true)
annotation class PreviewRog
