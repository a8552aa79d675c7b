/*
 * Four tiers are declared, from SuperElite first to Explorer last, so ordinal follows that order.
 */
package com.teltario.rog.librogaccore.ui.profile.control

enum class EliteLevel {

    SuperElite,

    Elite,

    Professional,

    Explorer,

}
