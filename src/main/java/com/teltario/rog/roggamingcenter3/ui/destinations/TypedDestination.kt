/*
 * Aliases DestinationSpec under a local name, adding no members.
 */
package com.teltario.rog.roggamingcenter3.ui.destinations

import com.ramcosta.composedestinations.spec.DestinationSpec

interface TypedDestination<T> : DestinationSpec<T>
