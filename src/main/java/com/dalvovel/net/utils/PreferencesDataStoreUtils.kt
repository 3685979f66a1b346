/*
 * Stores one string, the ad ID, in a Preferences DataStore named by TREK_APPLICATION, written
 * through a suspend edit and read synchronously.
 */
package com.dalvovel.net.utils

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

object PreferencesDataStoreUtils {
    private const val TREK_APPLICATION = "TrekApplication"

    val Context.applicationPreferencesDataStore: DataStore<Preferences> by preferencesDataStore(name = TREK_APPLICATION)
    private val AD_ID_KEY = stringPreferencesKey("AdId")

    suspend fun setAdId(context: Context, newAdId: String) {
        context.applicationPreferencesDataStore.edit { settings ->
            if ((settings[AD_ID_KEY] ?: "") != newAdId) {
                settings[AD_ID_KEY] = newAdId
            }
        }
    }

    /**
     * runBlocking blocks the calling thread until the first stored snapshot is emitted; a missing
     * key yields an empty string.
     */
    fun getAdId(context: Context): String = runBlocking {
        val settings = context.applicationPreferencesDataStore.data.first()
        settings[AD_ID_KEY] ?: ""
    }
}
