/*
 * Holds the injected Titan service but offers no calls of its own.
 */
package com.teltario.rog.librogapi.api.token

import javax.inject.Inject

class TitanAuthRepo @Inject constructor(private val service: TitanAuthInterface)
