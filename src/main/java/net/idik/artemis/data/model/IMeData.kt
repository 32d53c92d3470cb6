package net.idik.artemis.data.model

import io.requery.Column
import io.requery.Superclass

@Superclass
interface IMeData {
    /**
     * Column default expression, used when an insert omits the value.
     */
    @get:Column(value = "CURRENT_TIMESTAMP")
    var createdTime: Long

    var isDeleted: Boolean
}
