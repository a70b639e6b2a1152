// Stand-in for the phone system's per-app language (API 33+): AppCompatDelegate.setApplicationLocales hands
// the locales to LocaleManager, and the system then gives the app that configuration and relaunches its
// running activities. Robolectric only stores them; this shadow (listed in robolectric.properties) does the rest.
package com.jalnobex.panoramastitcher.stubs

import android.app.Activity
import android.app.LocaleManager
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocaleManager
import org.robolectric.util.ReflectionHelpers

@Implements(value = LocaleManager::class, minSdk = 33)
class ShadowAppLocaleManager : ShadowLocaleManager() {

    @Implementation
    override fun setApplicationLocales(packageName: String, locales: LocaleList, fromDelegate: Boolean) {
        if (getApplicationLocales(packageName) == locales) return
        super.setApplicationLocales(packageName, locales, fromDelegate)
        if (locales.isEmpty) return
        val locale = locales[0]
        RuntimeEnvironment.setQualifiers("+" + locale.language + if (locale.country.isEmpty()) "" else "-r" + locale.country)
        // An activity that is still being created takes the new configuration as it is; started ones
        // are relaunched.
        val started = runningActivities().filter {
            (it as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true
        }
        Handler(Looper.getMainLooper()).post { started.forEach { if (!it.isDestroyed) it.recreate() } }
    }

    private fun runningActivities(): List<Activity> {
        val thread = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.app.ActivityThread"), "currentActivityThread")
        return ReflectionHelpers.getField<Map<*, *>>(thread, "mActivities").values.mapNotNull { ReflectionHelpers.getField<Activity?>(it, "activity") }
    }
}
