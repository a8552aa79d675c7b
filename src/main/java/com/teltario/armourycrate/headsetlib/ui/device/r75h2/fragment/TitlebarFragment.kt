package com.teltario.armourycrate.headsetlib.ui.device.r75h2.fragment

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
/**
 * Both keys are private and nothing in this file reads them.
 */
private const val ARG_PARAM2 = "param2"
