/*
 * Application subclass that installs MultiDex support right after its base context is attached, so
 * classes in secondary dex files can load.
 */
package com.calrono.td4w

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

class AppCore : Application() {
    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        MultiDex.install(this)
    }
}
