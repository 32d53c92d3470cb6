/*
 * Response body that Gson maps from the search call, with data holding the image items.
 */
package net.idik.artemis.model.search.online.image.net

data class SearchResult(
        val data: List<SearchImageItem>)
