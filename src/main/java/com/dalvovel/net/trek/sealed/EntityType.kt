/*
 * Closed set of entity kinds. Each is a singleton whose type string equals its object name, and
 * the class is sealed, so every subclass is listed here.
 */
package com.dalvovel.net.trek.sealed

sealed class EntityType(val type: String) {
    object POST : EntityType("POST")
    object PLACE : EntityType("PLACE")
    object GAME : EntityType("GAME")
    object MUSIC : EntityType("MUSIC")
    object VIDEO : EntityType("VIDEO")
    object MERCHANT : EntityType("MERCHANT")
    object ITEM : EntityType("ITEM")
    object UNKNOWN : EntityType("UNKNOWN")
}
