/*
 * Models a command as a typed key paired with an integer value that defaults to 0. The sealed base
 * limits command families to the four nested subclasses, and each subclass binds the key to one
 * enum type. Because the set is closed, a when over Commands needs no else branch.
 */
package com.teltario.rog.librogaccore.connection.cmds

import com.teltario.rog.librogaccore.connection.cmds.type.NormalCommands
import com.teltario.rog.librogaccore.connection.data.ac.AppConfig
import com.teltario.rog.librogaccore.connection.data.ac.OperationMode
import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig

sealed class Commands<T>(val type: T, val value: Int) {

    /**
     * Renders as, for example, "type = X, value= 3", with no space before the second equals sign.
     */
    override fun toString(): String {
        return "type = $type, value= $value"
    }

    class NormalCommandType(type: NormalCommands.Type, value: Int = 0) : Commands<NormalCommands.Type>(type, value)
    class SystemConfigType(type: SystemConfig.Type, value: Int = 0) : Commands<SystemConfig.Type>(type, value)
    class AppConfigType(type: AppConfig.Type, value: Int = 0) : Commands<AppConfig.Type>(type, value)
    class OperatingType(type: OperationMode.Type, value: Int = 0) : Commands<OperationMode.Type>(type, value)
}
