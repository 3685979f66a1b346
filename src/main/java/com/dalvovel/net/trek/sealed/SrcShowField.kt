/*
 * Each object carries a key string that differs from its object name; for example, URL holds
 * "widget_url".
 */
package com.dalvovel.net.trek.sealed

sealed class SrcShowField(var type: String) {
    object ADM : SrcShowField("adm")
    object URL : SrcShowField("widget_url")
    object VAST_URL : SrcShowField("vastTag")
    object VAST_XML : SrcShowField("vastXml")
}
