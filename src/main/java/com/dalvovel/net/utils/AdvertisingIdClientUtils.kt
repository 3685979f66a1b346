/*
 * Reads the advertising ID, first through the Play services AdvertisingIdClient and otherwise by
 * binding the identifier service directly and talking to it over raw Binder parcels. Case1 falls
 * back to Case2 when the library reports limited tracking, returns a null id or throws. Case2
 * binds, blocks until the connection hands over the binder, makes its transactions and unbinds in
 * finally.
 */
package com.dalvovel.net.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue

object AdvertisingIdClientUtils {
    /**
     * Exceptions from the library call are caught, but an exception thrown by the Case2 fallback
     * reaches the caller.
     */
    fun getAdvertisingIdInfoCase1(context: Context): String =
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
            if (adInfo.isLimitAdTrackingEnabled) getAdvertisingIdInfoCase2(context.applicationContext)
            else adInfo.id ?: getAdvertisingIdInfoCase2(context.applicationContext)
        } catch (e: Exception) { getAdvertisingIdInfoCase2(context.applicationContext) }

    @Throws(Exception::class)
    fun getAdvertisingIdInfoCase2(context: Context): String {
        // Waiting for the binder blocks until onServiceConnected runs, and that callback is
        // delivered on the main thread, so waiting there would never finish.
        check(Looper.myLooper() != Looper.getMainLooper()) { "Cannot be called from the main thread" }
        // Throws if that package is not installed, which ends the call before any bind attempt.
        context.packageManager.getPackageInfo("com.android.vending", 0)
        val connection = AdvertisingConnection()
        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
        intent.setPackage("com.google.android.gms")
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw IOException("Google Play connection failed")
        }
        try {
            val adInterface = AdvertisingInterface(connection.binder)
            return AdInfo(adInterface.getId(), adInterface.isLimitAdTrackingEnabled(true)).id ?: ""
        } finally { context.unbindService(connection) }
    }

    class AdInfo(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    private class AdvertisingConnection : ServiceConnection {
        /**
         * Capacity 1, which holds the single binder from onServiceConnected until the binder
         * getter takes it.
         */
        private val queue = LinkedBlockingQueue<IBinder>(1)
        var retrieved: Boolean = false

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try { queue.put(service) } catch (_: InterruptedException) { }
        }

        override fun onServiceDisconnected(name: ComponentName) {}
        val binder: IBinder
            get() {
                // The binder can be taken only once per connection; a second read throws
                // IllegalStateException instead of blocking on the empty queue.
                check(!retrieved)
                retrieved = true
                return queue.take()
            }
    }

    private class AdvertisingInterface(private val binder: IBinder) : IInterface {
        override fun asBinder(): IBinder = binder

        /**
         * Writes the interface token and sends transaction 1, then rethrows any remote exception
         * via readException before reading the string. Both parcels are recycled in every case.
         */
        fun getId(): String? {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                binder.transact(1, data, reply, 0)
                reply.readException()
                return reply.readString()
            } finally {
                reply.recycle()
                data.recycle()
            }
        }

        /**
         * Uses the same pattern with transaction 2. It sends the flag as 1 or 0 and reads any
         * nonzero reply int as true.
         */
        fun isLimitAdTrackingEnabled(paramBoolean: Boolean): Boolean {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                data.writeInt(if (paramBoolean) 1 else 0)
                binder.transact(2, data, reply, 0)
                reply.readException()
                return reply.readInt() != 0
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
    }
}
