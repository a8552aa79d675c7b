package com.teltario.rog.librogaccore.ui

import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview of a user-center screen with its background.
 */
@Preview(showBackground = true)
annotation class DefaultPreviews
