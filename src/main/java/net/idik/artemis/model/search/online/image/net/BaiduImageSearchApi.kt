/*
 * Retrofit GET for image search: keyword, offset and count become query parameters, and the parsed
 * SearchResult arrives as an Observable.
 */
package net.idik.artemis.model.search.online.image.net

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface BaiduImageSearchApi {
    @GET("search/acjson?tn=resultjson_com&ipn=rj&ie=utf-8&oe=utf-8")
    fun search(@Query("word") keyword: String, @Query("pn") skip: Int, @Query("rn") count: Int): Observable<SearchResult>
}
