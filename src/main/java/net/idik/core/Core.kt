/*
 * Sets up process-wide services when the app starts and opens the user session. onCreate registers
 * the instance first, then crash reporting, preference storage with Gson serialization and the
 * theme defaults, and finally loads the first stored user, or creates one, and opens Session with
 * it. attachBaseContext installs multidex before onCreate runs.
 */
package net.idik.core

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.google.gson.Gson
import com.marcinmoskala.kotlinpreferences.PreferenceHolder
import com.marcinmoskala.kotlinpreferences.gson.GsonSerializer
import com.tencent.bugly.crashreport.CrashReport
import net.idik.artemis.data.db.db
import net.idik.artemis.data.model.global.User
import net.idik.artemis.data.model.global.with
import net.idik.core.session.Session
import net.idik.utils.extensions.md5Encode
import org.polaric.colorful.Colorful
import java.util.UUID

class Core : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set first so Core.instance works for anything later in startup.
        Core.setInstance(this)

        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)

        PreferenceHolder.setContext(this)
        // Non-primitive preferences, such as Pref.shortcuts, are stored as Gson JSON.
        PreferenceHolder.serializer = GsonSerializer(Gson())

        Colorful.defaults()
                .primaryColor(Colorful.ThemeColor.GREEN)
                .accentColor(Colorful.ThemeColor.TEAL)
                .translucent(false)
                .dark(false)
        Colorful.init(this)

        // Only the first row is read, so an existing user is reused on every launch.
        var user = db.select(User::class).limit(1).get().firstOrNull()
        if (user == null) {
            // The new user gets the MD5 of a random UUID; !! throws if md5Encode returns null.
            user = User().with(UUID.randomUUID().toString().md5Encode()!!)
            // blockingGet waits on the calling thread for the insert and returns the stored user.
            user = db.insert(user).blockingGet()
        }

        // Opened last so that activities reading session find one.
        Session.open(user!!)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes from secondary dex files are available during startup.
        MultiDex.install(this)
    }

    companion object {
        private var _instance: Core? = null

        private fun setInstance(core: Core) {
            _instance = core
        }

        val instance: Core get() {
            // Throws if read before onCreate has set the instance.
            return Core._instance!!
        }
    }
}
