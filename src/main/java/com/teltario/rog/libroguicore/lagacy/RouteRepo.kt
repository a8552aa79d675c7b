/*
 * Process-wide holder of the current route string, which starts out empty.
 */
package com.teltario.rog.libroguicore.lagacy

object RouteRepo {
    var currentRoute: String = ""
}
