/*
 * Lists the user-center navigation screens, each paired with the string resource id of its title.
 */
package com.teltario.rog.librogaccore.ui

import com.teltario.rog.librogaccore.R

enum class UserCenterNav(val title: Int) {
    Root(R.string.nav_uc_root),
    Login(R.string.nav_uc_login),
    Normal(R.string.nav_uc_normal),
    Elite(R.string.nav_uc_elite),
    GDPR(R.string.nav_uc_gdpr)
}
