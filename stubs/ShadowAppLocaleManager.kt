// Stand-in for the phone system's per-app language (API 33+): AppCompatDelegate.setApplicationLocales hands
// the locales to LocaleManager, and the system then gives the app that configuration and relaunches its
// running activities. Robolectric only stores them; this shadow (listed in robolectric.properties) does the rest.
package com.jalnobex.panoramastitcher.stubs

import android.app.Activity
import android.app.LocaleManager
import android.os.LocaleList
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
        // An empty list, which on a phone returns the app to the system language and relaunches
        // it, is only stored here: the qualifiers and the running activities stay as they were.
        if (locales.isEmpty) return
        val locale = locales[0]
        RuntimeEnvironment.setQualifiers("+" + locale.language + if (locale.country.isEmpty()) "" else "-r" + locale.country)
        // Every running activity is relaunched, the one still being created too: Robolectric's recreate
        // posts the relaunch to the main looper, so it follows the creation, and the new instance takes
        // the new language along with AppCompat's night mode.
        runningActivities().forEach { if (!it.isDestroyed) it.recreate() }
    }

    private fun runningActivities(): List<Activity> {
        val thread = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.app.ActivityThread"), "currentActivityThread")
        return ReflectionHelpers.getField<Map<*, *>>(thread, "mActivities").values.mapNotNull { ReflectionHelpers.getField<Activity?>(it, "activity") }
    }
}
