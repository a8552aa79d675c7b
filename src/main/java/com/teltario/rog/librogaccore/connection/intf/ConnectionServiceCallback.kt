/*
 * Marker interface with no members; any type may implement it.
 */
package com.teltario.rog.librogaccore.connection.intf

interface ConnectionServiceCallback
