// Stand-in for Tencent Bugly's crash reporting (a crash-report service, not rebuilt here): it reports nothing.
package com.tencent.bugly.crashreport

import android.content.Context

object CrashReport {

    @JvmStatic
    fun initCrashReport(context: Context, appId: String, isDebug: Boolean) {
    }
}
