package com.teltario.rog.librogaccore.connection.cmds
