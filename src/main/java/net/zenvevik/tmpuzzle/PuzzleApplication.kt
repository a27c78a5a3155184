/*
 * Configures the ad and analytics library once per process, before any activity starts. It passes
 * the build version from the package info, plus the project identifier, then sets up
 * KinesisFactory.
 */
package net.zenvevik.tmpuzzle

import android.app.Application
import com.dramerio.tmelib.TmeLib
import com.dramerio.tmelib.internal.analytics.KinesisFactory

class PuzzleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        TmeLib.init(packageManager.getPackageInfo(packageName, 0).versionName, PROJECT_IDENTIFIER)
        KinesisFactory.setup(this)
    }

    companion object {
        const val PROJECT_IDENTIFIER = "tmpuzzle"
    }
}
