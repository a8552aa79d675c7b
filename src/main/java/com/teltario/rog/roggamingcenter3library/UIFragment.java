/*
 * Base fragment giving subclasses empty clearView and back-press hooks to override.
 */
package com.teltario.rog.roggamingcenter3library;

import androidx.fragment.app.Fragment;

public class UIFragment extends Fragment implements OnBackPressed {
    public void clearView() {
    }

    @Override
    public void onBackPressed() {
    }
}
