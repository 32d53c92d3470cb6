/*
 * Declares the session-model Article entity. It belongs to one channel and owns the snapshots
 * whose article field points back to it.
 */
package net.idik.artemis.data.model.session

import io.requery.Entity
import io.requery.Generated
import io.requery.Key
import io.requery.ManyToOne
import io.requery.OneToMany
import io.requery.Persistable
import io.requery.Table
import net.idik.artemis.data.model.IMeData

@Entity(model = "session")
@Table(name = "Article")
interface IArticle : Persistable, IMeData {
    @get:Key
    @get:Generated
    var id: Long

    @get:ManyToOne
    var channel: IChannel

    /**
     * title may be null, but content may not.
     */
    var title: String?

    var content: String

    @get:OneToMany(mappedBy = "article")
    var snapshots: List<ISnapshot>
}
