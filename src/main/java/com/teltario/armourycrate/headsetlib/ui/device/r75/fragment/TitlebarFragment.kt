/*
 * Declares two private string keys, named param1 and param2.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75.fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
