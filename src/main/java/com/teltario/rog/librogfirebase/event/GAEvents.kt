/*
 * Groups the strings used as analytics event names and parameter values. Event supplies the event
 * name, ItemCategory the item_category, ItemName the item_name, and Index the index param of
 * app-configuration events. Only the val strings reach analytics, so renaming a constant leaves
 * logged data unchanged, while editing a string changes what is recorded.
 */
package com.teltario.rog.librogfirebase.event

class GAEvents {

    enum class Event(val `val`: String) {
        Click("Click"),
    }

    enum class ItemCategory(val  `val`: String) {
        Home("home"),
        SideBar("sideBar"),
        Connection("connection"),
        Operation("operation"),
        SystemInfo("sysInfo"),
        SystemConfig("sysConfig"),
        AppConfig("appConfig"),
        GameVisual("gameVisual"),
        GameFirst("gameFirst"),
        SonicRadar("sonicRadar"),
        SonicStudio("sonicStudio"),
        UserCenter("userCenter"),
    }

    /**
     * Entries are grouped by screen in the comments. Some share strings with ItemCategory, for
     * example GameVisual is gameVisual in both enums. Casing varies between values, as in
     * toolbarButton, remote_control and China.
     */
    enum class ItemName(val `val`: String) {
        // Home
        Device("device"),
        RemoteControl("remote_control"),
        News("news"),
        // SideBar
        UserCenter("user_center"),
        ToolbarButton("toolbarButton"),
        QRCode("qrcode"),
        QRCodeSuccess("qrcode_success"),
        QRCodeFail("qrcode_fail"),
        ROGID("rogid"),
        ROGIDSuccess("rogid_success"),
        ROGIDFail("rogid_fail"),
        Logout("logout"),
        //Operation
        OperationWindows("windows"),
        OperationSilent("silent"),
        OperationPerformance("performance"),
        OperationTurbo("turbo"),
        OperationManual("manual"),
        //SystemInfo
        CPU("cpu"),
        GPU("gpu"),
        Storage("storage"),
        FreeUpMemory("freeUpMemory"),
        //SystemConfig
        Winkey("winKey"),
        ROGKey("rogKey"),
        TouchPad("touchPad"),
        ODControl("odControl"),
        Amplifier("amplifier"),
        //AppConfig
        GameVisual("gameVisual"),
        GameFirst("gameFirst"),
        SonicStudio("sonicStudio"),
        SonicRadar("sonicRadar"),
        // GameVisual
        Global("global"),
        China("China"),
        ROGElite("rogElite"),
        JoinElite("joinElite"),
        Profile("profile"),
        Activity("activity"),
        Reward("reward")
    }

    /**
     * Index strings repeat across groups, so 0 is used by GameFirstAI, SonicStudioOff and
     * SonicRadarOFF alike. A logged index can only be read alongside its item_name, and
     * sendAppConfig does not check that the two match.
     */
    enum class Index(val `val`: String) {
        // GameVisual
        GameVisualDefault("11"),
        GameVisualRacing("21"),
        GameVisualScenery("22"),
        GameVisualRTS_RPG("23"),
        GameVisualFPS("24"),
        GameVisualCinema("25"),
        GameVisualEyeCare("17"),
        GameVisualVivid("13"),
        // GameFirst
        GameFirstMultimedia("3"),
        GameFirstAI("0"),
        GameFirstGameFirst("1"),
        GameFirstLiveStream("2"),
        // SonicStudio
        SonicStudioOff("0"),
        SonicStudioMusic("1"),
        SonicStudioMovie("2"),
        SonicStudioGaming("3"),
        SonicStudioCommunication("4"),
        // SonicRadar
        SonicRadarOFF("0"),
        SonicRadarOn("1"),
    }
}
