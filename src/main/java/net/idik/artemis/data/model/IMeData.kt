package net.idik.artemis.data.model

import io.requery.Column
import io.requery.Superclass

@Superclass
interface IMeData {
    /**
     * Column default expression, used when an insert omits the value: the current time in epoch
     * milliseconds.
     */
    @get:Column(value = "(CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER))")
    var createdTime: Long

    var isDeleted: Boolean
}
