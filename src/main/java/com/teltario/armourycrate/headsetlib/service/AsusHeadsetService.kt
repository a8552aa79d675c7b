package com.teltario.armourycrate.headsetlib.service

/**flag for check AsusHeadsetService is running or not*/
var isAsusHeadsetServiceRunning = false
