/*
 * Runs online image searches through one shared OkHttp client that has a logging interceptor. The
 * object wraps that client in Retrofit, with RxJava call adapters and Gson parsing, and creates
 * the API once. search forwards to the API, subscribes on the io scheduler and maps each response
 * through SearchResultMapper.
 */
package net.idik.artemis.model.search.online.image

import com.github.simonpercic.oklog3.OkLogInterceptor

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import net.idik.artemis.model.search.online.image.net.BaiduImageSearchApi
import net.idik.artemis.model.search.online.image.net.SearchImageItem

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object BaiduImageSearchService {
    private val retrofit: Retrofit
    private val api: BaiduImageSearchApi
    val httpClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(OkLogInterceptor.builder().build())
            .build()

    init {
        retrofit = Retrofit.Builder()
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("artemis.image.search.url", "https://image.baidu.com/"))
                .build()
        api = retrofit.create(BaiduImageSearchApi::class.java)
    }

    /**
     * skip and count are passed through unchanged, and count defaults to 10.
     */
    fun search(keyword: String, skip: Int, count: Int = 10): Observable<List<SearchImageItem>> {
        return api.search(keyword, skip, count)
                .subscribeOn(Schedulers.io())
                .map(SearchResultMapper)
    }
}
