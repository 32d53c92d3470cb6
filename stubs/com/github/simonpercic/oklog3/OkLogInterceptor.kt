// Stand-in for com.github.simonpercic.oklog3.OkLogInterceptor: logs each call through android.util.Log.
package com.github.simonpercic.oklog3

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

class OkLogInterceptor private constructor() : Interceptor {

    /**
     * Unlike OkLog, which logs a browser link to the whole call, this stub logs only the URL,
     * status and time.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d(TAG, "--> ${request.method()} ${request.url()}")
        val start = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = (System.nanoTime() - start) / 1_000_000
        Log.d(TAG, "<-- ${response.code()} ${response.request().url()} (${tookMs}ms)")
        return response
    }

    class Builder {
        fun build(): OkLogInterceptor = OkLogInterceptor()
    }

    companion object {
        private const val TAG = "OkLog"

        @JvmStatic
        fun builder() = Builder()
    }
}
