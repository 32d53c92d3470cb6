/*
 * Declares the session-model Channel entity. Its articles list is the inverse side of
 * IArticle.channel.
 */
package net.idik.artemis.data.model.session

import io.requery.Entity
import io.requery.Generated
import io.requery.Key
import io.requery.OneToMany
import io.requery.Persistable
import io.requery.Table
import net.idik.artemis.data.model.IMeData

@Entity(model = "session")
@Table(name = "Channel")
interface IChannel : Persistable, IMeData {
    @get:Key
    @get:Generated
    var id: Long
    /**
     * name and description are both optional.
     */
    var name: String?
    var description: String?

    @get:OneToMany(mappedBy = "channel")
    var articles: List<IArticle>
}
