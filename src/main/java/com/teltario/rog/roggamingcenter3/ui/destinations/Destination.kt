package com.teltario.rog.roggamingcenter3.ui.destinations
