/*
 * Holds no state. ControlFragment binds it as the layout's vm variable.
 */
package com.teltario.rog.librogcore.ui.control

import androidx.lifecycle.ViewModel

class ControlViewModel : ViewModel() {
}
