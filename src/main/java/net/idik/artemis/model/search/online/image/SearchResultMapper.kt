/*
 * Reduces a search response to its usable items, keeping in order only entries whose url is
 * neither null nor empty. An empty data list gives an empty result.
 */
package net.idik.artemis.model.search.online.image

import io.reactivex.functions.Function

import net.idik.artemis.model.search.online.image.net.SearchImageItem
import net.idik.artemis.model.search.online.image.net.SearchResult

internal object SearchResultMapper : Function<SearchResult, List<SearchImageItem>> {
    override fun apply(t: SearchResult): List<SearchImageItem> {
        return t.data.filter { item: SearchImageItem ->
            item.url.isNullOrEmpty().not()
        }
    }
}
