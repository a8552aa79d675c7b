package com.teltario.rog.roggamingcenter3library.camx
