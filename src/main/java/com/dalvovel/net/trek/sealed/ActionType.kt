/*
 * Closed set of action kinds. Each is a singleton object whose action string equals its own name,
 * so a when over ActionType needs no else branch.
 */
package com.dalvovel.net.trek.sealed

sealed class ActionType(val action: String) {
    object READ_POST : ActionType("READ_POST")
    object CREATE_POST : ActionType("CREATE_POST")
    object INITIAL_USAGE : ActionType("INITIAL_USAGE")
    object VISIT_PLACE : ActionType("VISIT_PLACE")
    object PLAY_GAME : ActionType("PLAY_GAME")
    object LISTEN_MUSIC : ActionType("LISTEN_MUSIC")
    object WATCH_VIDEO : ActionType("WATCH_VIDEO")
    object CALL_MERCHANT : ActionType("CALL_MERCHANT")
    object BUY_ITEM : ActionType("BUY_ITEM")
    object UNKNOWN : ActionType("UNKNOWN")
}
