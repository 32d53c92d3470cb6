/*
 * One image hit, where Gson fills the nullable url from the JSON middleURL field.
 */
package net.idik.artemis.model.search.online.image.net

import com.google.gson.annotations.SerializedName

data class SearchImageItem(
        @SerializedName("middleURL") val url: String?)
