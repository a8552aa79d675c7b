/*
 * Holds a snapshot of an app configuration: an optional type, an identifier and a list of
 * id-to-name profile pairs, one of which is picked out by selectedId.
 */
package com.teltario.rog.librogaccore.ui.remote.data

import com.teltario.rog.librogaccore.connection.data.ac.AppConfig

data class AppConfigObject(
    val type: AppConfig.Type? = null,
    val uuid: String = "",
    val selectedId: String = "",
    val profileList: ArrayList<Pair<String, String>> = arrayListOf()
) {

    fun getProfileName(): String {
        // Takes the name of the first pair whose id equals selectedId; it yields an empty string
        // when nothing matches, as with an empty list or a blank selectedId.
        return profileList.find {
            it.first == selectedId
        }?.second ?: ""
    }

    override fun toString(): String {
        var list = ""
        profileList.forEach {
            val id = it.first
            val name = it.second
            // Each pair adds "{id:name}, ", so a trailing comma stays before the closing bracket;
            // uuid is not part of the output.
            list += "{$id:$name}, "
        }

        return "$type, $selectedId, [ $list ]"
    }


}
