/*
 * Declares the global-model User entity with a generated id, an access token and a session key.
 */
package net.idik.artemis.data.model.global

import io.requery.Entity
import io.requery.Generated
import io.requery.Key
import io.requery.Persistable
import io.requery.Table
import net.idik.artemis.data.model.IMeData

@Entity(model = "global")
@Table(name = "User")
interface IUser : Persistable, IMeData {
    @get:Key
    @get:Generated
    var id: Long

    var accessToken : String

    var sessionKey : String

}
