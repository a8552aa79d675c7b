package com.teltario.rog.librogapi.api.token

/**
 * Titan auth endpoints; no job of the program calls one yet, so none is declared.
 */
interface TitanAuthInterface
