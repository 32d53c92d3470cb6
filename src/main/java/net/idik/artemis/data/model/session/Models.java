/*
 * Groups the Snapshot, Article and Channel entity types into one requery model, named session,
 * exposed as SESSION; the class cannot be instantiated.
 */
package net.idik.artemis.data.model.session;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

public class Models {

    private Models() {}

    public static final EntityModel SESSION = new EntityModelBuilder("session")
            .addType(Snapshot.$TYPE)
            .addType(Article.$TYPE)
            .addType(Channel.$TYPE)
            .build();
}
