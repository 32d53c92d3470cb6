/*
 * Declares the session-model Snapshot entity: a title and content tied to exactly one article
 * through its many-to-one field.
 */
package net.idik.artemis.data.model.session

import io.requery.Entity
import io.requery.Generated
import io.requery.Key
import io.requery.ManyToOne
import io.requery.Persistable
import io.requery.Table
import net.idik.artemis.data.model.IMeData

@Entity(model = "session")
@Table(name = "Snapshot")
interface ISnapshot : Persistable, IMeData {
    @get:Key
    @get:Generated
    var id: Long

    @get:ManyToOne
    var article: IArticle

    var title: String?

    var content: String
}
