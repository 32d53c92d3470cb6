/*
 * Maps a user row for requery, with a generated long key, a creation time the database can fill
 * in, a soft-delete flag and two nullable strings. Each column is a static attribute constant. Its
 * property object reads and writes the matching private field, and its state property holds a
 * PropertyState for that field. $TYPE gathers these attributes along with a factory and a proxy
 * provider, and Models registers that type. Public getters and setters never touch the fields;
 * they go through the per-instance EntityProxy, so requery mediates every access.
 */
package net.idik.artemis.data.model.global;

import io.requery.Persistable;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.AttributeDelegate;
import io.requery.meta.NumericAttributeDelegate;
import io.requery.meta.StringAttributeDelegate;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.BooleanProperty;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.LongProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

/**
 * Implements IUser as a requery Persistable. An instance comes from the $TYPE factory or from a
 * direct constructor call, and each instance owns a proxy bound to $TYPE.
 */
public class User implements Persistable, IUser {

    /**
     * The generated identifier.
     */
    public static final NumericAttributeDelegate<User, Long> ID = new NumericAttributeDelegate<User, Long>(new AttributeBuilder<User, Long>("id", long.class)
            .setProperty(new LongProperty<User>() {
                // The boxed get/set pair serves generic access and the getLong/setLong pair avoids
                // boxing; both write the same primitive field. ID is flagged as key, generated and
                // read-only, so the database assigns the value when the row is inserted.
                @Override
                public Long get(User entity) {
                    return entity.id;
                }

                @Override
                public void set(User entity, Long value) {
                    entity.id = value;
                }

                @Override
                public long getLong(User entity) {
                    return entity.id;
                }

                @Override
                public void setLong(User entity, long value) {
                    entity.id = value;
                }
            })
            .setPropertyName("getId")
            .setPropertyState(new Property<User, PropertyState>() {
                // Exposes $idState, the slot requery uses to record whether id has been loaded or
                // changed; the proxy reaches it through this object instead of a lookup by name.
                @Override
                public PropertyState get(User entity) {
                    return entity.$idState;
                }

                @Override
                public void set(User entity, PropertyState state) {
                    entity.$idState = state;
                }
            })
            .setKey(true)
            .setGenerated(true)
            .setReadOnly(true)
            .setLazy(false)
            .setNullable(false)
            .setUnique(false)
            .buildNumeric());

    /**
     * Nullable column whose default is the current time in epoch milliseconds, computed by the
     * database.
     */
    public static final NumericAttributeDelegate<User, Long> CREATED_TIME = new NumericAttributeDelegate<User, Long>(new AttributeBuilder<User, Long>("createdTime", long.class)
            .setProperty(new LongProperty<User>() {
                // Same layout as ID, but without the key, generated or read-only flags, and the
                // column may be NULL.
                @Override
                public Long get(User entity) {
                    return entity.createdTime;
                }

                // The null check is needed because createdTime is a primitive long: unboxing null
                // would throw. A NULL column value is skipped instead, so the field keeps its
                // prior value, which is 0 on a freshly constructed User.
                @Override
                public void set(User entity, Long value) {
                    if (value != null)
                        entity.createdTime = value;
                }

                // The primitive path has no null case, so it writes the value directly.
                @Override
                public long getLong(User entity) {
                    return entity.createdTime;
                }

                @Override
                public void setLong(User entity, long value) {
                    entity.createdTime = value;
                }
            })
            .setPropertyName("getCreatedTime")
            .setPropertyState(new Property<User, PropertyState>() {
                @Override
                public PropertyState get(User entity) {
                    return entity.$createdTimeState;
                }

                @Override
                public void set(User entity, PropertyState state) {
                    entity.$createdTimeState = state;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .setDefaultValue("(CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER))")
            .buildNumeric());


    /**
     * A non-nullable boolean backed by a primitive field, so a new User reads false until the flag
     * is set. BooleanProperty gives unboxed access the same way LongProperty does for the numeric
     * columns. The property name matches the isDeleted getter, not a get-prefixed name.
     */
    public static final AttributeDelegate<User, Boolean> DELETED = new AttributeDelegate<User, Boolean>(new AttributeBuilder<User, Boolean>("deleted", boolean.class)
            .setProperty(new BooleanProperty<User>() {
                @Override
                public Boolean get(User entity) {
                    return entity.deleted;
                }

                @Override
                public void set(User entity, Boolean value) {
                    entity.deleted = value;
                }

                @Override
                public boolean getBoolean(User entity) {
                    return entity.deleted;
                }

                @Override
                public void setBoolean(User entity, boolean value) {
                    entity.deleted = value;
                }
            })
            .setPropertyName("isDeleted")
            .setPropertyState(new Property<User, PropertyState>() {
                @Override
                public PropertyState get(User entity) {
                    return entity.$deletedState;
                }

                @Override
                public void set(User entity, PropertyState state) {
                    entity.$deletedState = state;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(false)
            .setUnique(false)
            .build());

    /**
     * A nullable string column. Its plain Property has no primitive accessors, so null passes
     * straight to the field and no guard is needed.
     */
    public static final StringAttributeDelegate<User, String> SESSION_KEY = new StringAttributeDelegate<User, String>(new AttributeBuilder<User, String>("sessionKey", String.class)
            .setProperty(new Property<User, String>() {
                @Override
                public String get(User entity) {
                    return entity.sessionKey;
                }

                @Override
                public void set(User entity, String value) {
                    entity.sessionKey = value;
                }
            })
            .setPropertyName("getSessionKey")
            .setPropertyState(new Property<User, PropertyState>() {
                @Override
                public PropertyState get(User entity) {
                    return entity.$sessionKeyState;
                }

                @Override
                public void set(User entity, PropertyState state) {
                    entity.$sessionKeyState = state;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .buildString());

    /**
     * Built the same way as SESSION_KEY, but bound to the accessToken field and its own state
     * slot.
     */
    public static final StringAttributeDelegate<User, String> ACCESS_TOKEN = new StringAttributeDelegate<User, String>(new AttributeBuilder<User, String>("accessToken", String.class)
            .setProperty(new Property<User, String>() {
                @Override
                public String get(User entity) {
                    return entity.accessToken;
                }

                @Override
                public void set(User entity, String value) {
                    entity.accessToken = value;
                }
            })
            .setPropertyName("getAccessToken")
            .setPropertyState(new Property<User, PropertyState>() {
                @Override
                public PropertyState get(User entity) {
                    return entity.$accessTokenState;
                }

                @Override
                public void set(User entity, PropertyState state) {
                    entity.$accessTokenState = state;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .buildString());

    /**
     * Declared after the attribute constants because Java initialises static fields in textual
     * order. Placing it earlier would pass null attributes to addAttribute. setBaseType ties the
     * type to IUser, and setCacheable allows requery to keep loaded Users in its entity cache.
     */
    public static final Type<User> $TYPE =
            new TypeBuilder<>(User.class, "User")
                    .setBaseType(IUser.class)
                    .setCacheable(true)
                    .setImmutable(false)
                    .setReadOnly(false)
                    .setStateless(false)
                    .setView(false)
                    .setFactory(new Supplier<User>() {
                        @Override
                        public User get() {
                            // requery calls this when it needs a fresh instance, for example to
                            // fill one from a result row. Constructing the object also creates its
                            // $proxy.
                            return new User();
                        }
                    })
                    .setProxyProvider(new Function<User, EntityProxy<User>>() {
                        @Override
                        public EntityProxy<User> apply(User entity) {
                            // Returns the instance's own proxy instead of creating a new one, so
                            // every piece of state requery keeps for an entity stays with that
                            // object.
                            return entity.$proxy;
                        }
                    })
                    .addAttribute(CREATED_TIME)
                    .addAttribute(SESSION_KEY)
                    .addAttribute(ACCESS_TOKEN)
                    .addAttribute(ID)
                    .addAttribute(DELETED)
                    .build();

    /**
     * One PropertyState slot per attribute. In this class they are read and written only by the
     * attributes' state properties.
     */
    private PropertyState $idState;
    private PropertyState $createdTimeState;
    private PropertyState $deletedState;
    private PropertyState $sessionKeyState;
    private PropertyState $accessTokenState;
    /**
     * Backing values. In this class they are touched only by the attributes' property objects;
     * callers use the accessors below so that every change goes through the proxy.
     */
    private long id;
    private long createdTime;
    private boolean deleted;
    private String sessionKey;
    private String accessToken;
    /**
     * transient keeps the proxy out of Java serialization. It can be built in the field
     * initialiser because $TYPE, being static, is already set before any instance is constructed.
     */
    private final transient EntityProxy<User> $proxy = new EntityProxy<>(this, $TYPE);

    /**
     * Reads through the proxy so that requery applies its state handling for ID before it hands
     * back the value.
     */
    @Override
    public long getId() {
        return $proxy.get(ID);
    }

    /**
     * Writes through the proxy so the change is recorded against ID's state, not just stored in
     * the field.
     */
    @Override
    public void setId(long id) {
        $proxy.set(ID, id);
    }

    @Override
    public long getCreatedTime() {
        return $proxy.get(CREATED_TIME);
    }

    /**
     * The value goes through the proxy's set, which is separate from the database default declared
     * on CREATED_TIME.
     */
    @Override
    public void setCreatedTime(long createdTime) {
        $proxy.set(CREATED_TIME, createdTime);
    }

    @Override
    public boolean isDeleted() {
        return $proxy.get(DELETED);
    }

    @Override
    public void setDeleted(boolean deleted) {
        $proxy.set(DELETED, deleted);
    }

    @Override
    public String getSessionKey() {
        return $proxy.get(SESSION_KEY);
    }

    @Override
    public void setSessionKey(String sessionKey) {
        $proxy.set(SESSION_KEY, sessionKey);
    }

    @Override
    public String getAccessToken() {
        return $proxy.get(ACCESS_TOKEN);
    }

    @Override
    public void setAccessToken(String accessToken) {
        $proxy.set(ACCESS_TOKEN, accessToken);
    }

    /**
     * Compares by the two proxies instead of by reference. Any object that is not a User,
     * including null, fails the instanceof check and gives false.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof User && ((User) obj).$proxy.equals(this.$proxy);
    }

    /**
     * Stays consistent with equals because both delegate to the same proxy.
     */
    @Override
    public int hashCode() {
        return $proxy.hashCode();
    }

    /**
     * Delegates to the proxy, which renders the entity's values.
     */
    @Override
    public String toString() {
        return $proxy.toString();
    }
}
