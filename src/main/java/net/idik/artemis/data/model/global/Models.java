/*
 * Builds the shared requery entity model named "global", which registers only the User entity
 * type.
 */
package net.idik.artemis.data.model.global;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

public class Models {
    public final static EntityModel GLOBAL =
            new EntityModelBuilder("global").addType(User.$TYPE)
            .build();

    private Models() {

    }
}
