/*
 * Maps a channel (id, name, description, creation time, a deleted flag and a list of articles)
 * onto a requery entity. Each getter and setter goes through entityProxy, which uses the static
 * attribute objects to reach the private backing fields and their PropertyState slots. $TYPE
 * bundles those attributes with a factory and a proxy lookup, and each new instance builds its
 * proxy from $TYPE. Static fields are set up in text order, so every attribute must stay declared
 * above $TYPE; otherwise addAttribute would receive null.
 */
package net.idik.artemis.data.model.session;

import io.requery.CascadeAction;
import io.requery.Persistable;
import io.requery.meta.Attribute;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.AttributeDelegate;
import io.requery.meta.Cardinality;
import io.requery.meta.ListAttributeBuilder;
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

import java.util.List;

public class Channel implements IChannel, Persistable {

    @Override
    public long getId() {
        // The proxy hands back a boxed Long, which is unboxed into the primitive return value.
        return entityProxy.get(ID);
    }

    @Override
    public void setId(long id) {
        entityProxy.set(ID, id);
    }

    @Override
    public List<IArticle> getArticles() {
        return entityProxy.get(ARTICLES);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setArticles(List<? extends IArticle> articles) {
        // The cast is unchecked: a list of any IArticle subtype is passed on as List<IArticle>,
        // and nothing checks its elements at runtime.
        entityProxy.set(ARTICLES, (List<IArticle>) articles);
    }

    @Override
    public long getCreatedTime() {
        return entityProxy.get(CREATED_TIME);
    }

    @Override
    public void setCreatedTime(long createdTime) {
        entityProxy.set(CREATED_TIME, createdTime);
    }

    @Override
    public boolean isDeleted() {
        return entityProxy.get(DELETED);
    }

    @Override
    public void setDeleted(boolean deleted) {
        entityProxy.set(DELETED, deleted);
    }

    @Override
    public String getName() {
        return entityProxy.get(NAME);
    }

    @Override
    public void setName(String name) {
        entityProxy.set(NAME, name);
    }

    @Override
    public String getDescription() {
        return entityProxy.get(DESCRIPTION);
    }

    @Override
    public void setDescription(String description) {
        entityProxy.set(DESCRIPTION, description);
    }

    /**
     * The primary key attribute is generated by the database and marked read-only. The
     * LongProperty offers both primitive getLong/setLong and boxed get/set paths onto the id
     * field, so the proxy can move the value without a Long box.
     */
    public static final NumericAttributeDelegate<Channel, Long> ID = new NumericAttributeDelegate<>(new AttributeBuilder<Channel, Long>("id", long.class)
            .setProperty(new LongProperty<Channel>() {
                @Override
                public void setLong(Channel instance, long value) {
                    instance.id = value;
                }

                @Override
                public long getLong(Channel instance) {
                    return instance.id;
                }

                @Override
                public void set(Channel instance, Long value) {
                    // Unboxing here means a null Long throws NullPointerException, unlike the
                    // CREATED_TIME setter, which skips null.
                    instance.id = value;
                }

                @Override
                public Long get(Channel instance) {
                    return instance.id;
                }
            })
            .setPropertyName("getId")
            .setPropertyState(new Property<Channel, PropertyState>() {
                @Override
                public void set(Channel instance, PropertyState value) {
                    // The proxy keeps the id's PropertyState here, one slot per attribute.
                    instance.idState = value;
                }

                @Override
                public PropertyState get(Channel instance) {
                    return instance.idState;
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
     * A one-to-many collection of articles, with Article.CHANNEL as the mapped attribute on the
     * other side. CascadeAction.SAVE makes saving a channel also save its articles.
     */
    public static final Attribute<Channel, List<IArticle>> ARTICLES = new ListAttributeBuilder<Channel, List<IArticle>, IArticle>("articles", List.class, IArticle.class)
            .setProperty(new Property<Channel, List<IArticle>>() {
                @Override
                public void set(Channel instance, List<IArticle> value) {
                    instance.articles = value;
                }

                @Override
                public List<IArticle> get(Channel instance) {
                    return instance.articles;
                }
            })
            .setPropertyName("getArticles")
            .setPropertyState(new Property<Channel, PropertyState>() {
                @Override
                public void set(Channel instance, PropertyState value) {
                    instance.articlesState = value;
                }

                @Override
                public PropertyState get(Channel instance) {
                    return instance.articlesState;
                }
            })
            .setGenerated(false)
            .setReadOnly(true)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .setCascadeAction(CascadeAction.SAVE)
            .setCardinality(Cardinality.ONE_TO_MANY)
            .setMappedAttribute(new Supplier<Attribute>() {
                @Override
                public Attribute get() {
                    // The Supplier defers reading Article.CHANNEL until it is called, so it is not
                    // read while Channel's static fields are still being set up.
                    return Article.CHANNEL;
                }
            })
            .build();

    /**
     * Creation time in milliseconds since the Unix epoch. The column is nullable and gets a
     * database default of (julianday('now') - 2440587.5) * 86400000, cast to an integer. For
     * example, a julianday of 2440588.5 gives 1.0 days * 86400000 = 86400000, one day after the
     * epoch.
     */
    public static final NumericAttributeDelegate<Channel, Long> CREATED_TIME = new NumericAttributeDelegate<>(new AttributeBuilder<Channel, Long>("createdTime", long.class)
            .setProperty(new LongProperty<Channel>() {
                @Override
                public void setLong(Channel instance, long value) {
                    instance.createdTime = value;
                }

                @Override
                public long getLong(Channel instance) {
                    return instance.createdTime;
                }

                @Override
                public void set(Channel instance, Long value) {
                    // A null Long is ignored, and the field keeps its prior value (0 on a new
                    // instance), because a primitive long cannot hold null.
                    if (value != null) {
                        instance.createdTime = value;
                    }
                }

                @Override
                public Long get(Channel instance) {
                    return instance.createdTime;
                }
            })
            .setPropertyName("getCreatedTime")
            .setPropertyState(new Property<Channel, PropertyState>() {
                @Override
                public void set(Channel instance, PropertyState value) {
                    instance.createdTimeState = value;
                }

                @Override
                public PropertyState get(Channel instance) {
                    return instance.createdTimeState;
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
     * A non-nullable flag backed by a primitive boolean, with isDeleted recorded as its getter
     * name. It is built with plain build() and wrapped in AttributeDelegate rather than a numeric
     * or string delegate.
     */
    public static final AttributeDelegate<Channel, Boolean> DELETED = new AttributeDelegate<>(new AttributeBuilder<Channel, Boolean>("deleted", boolean.class)
            .setProperty(new BooleanProperty<Channel>() {
                @Override
                public void setBoolean(Channel instance, boolean value) {
                    instance.deleted = value;
                }

                @Override
                public boolean getBoolean(Channel instance) {
                    return instance.deleted;
                }

                @Override
                public void set(Channel instance, Boolean value) {
                    // Unboxing means a null Boolean throws NullPointerException here.
                    instance.deleted = value;
                }

                @Override
                public Boolean get(Channel instance) {
                    return instance.deleted;
                }
            })
            .setPropertyName("isDeleted")
            .setPropertyState(new Property<Channel, PropertyState>() {
                @Override
                public void set(Channel instance, PropertyState value) {
                    instance.deletedState = value;
                }

                @Override
                public PropertyState get(Channel instance) {
                    return instance.deletedState;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(false)
            .setUnique(false)
            .build());

    /**
     * A nullable text attribute built with buildString, so queries get string operations on it.
     * Its Property reads and writes the name field directly.
     */
    public static final StringAttributeDelegate<Channel, String> NAME = new StringAttributeDelegate<>(new AttributeBuilder<Channel, String>("name", String.class)
            .setProperty(new Property<Channel, String>() {
                @Override
                public void set(Channel instance, String value) {
                    instance.name = value;
                }

                @Override
                public String get(Channel instance) {
                    return instance.name;
                }
            })
            .setPropertyName("getName")
            .setPropertyState(new Property<Channel, PropertyState>() {
                @Override
                public void set(Channel instance, PropertyState value) {
                    instance.nameState = value;
                }

                @Override
                public PropertyState get(Channel instance) {
                    return instance.nameState;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .buildString());

    /**
     * Same shape as NAME, backed by the description field.
     */
    public static final StringAttributeDelegate<Channel, String> DESCRIPTION = new StringAttributeDelegate<>(new AttributeBuilder<Channel, String>("description", String.class)
            .setProperty(new Property<Channel, String>() {
                @Override
                public void set(Channel instance, String value) {
                    instance.description = value;
                }

                @Override
                public String get(Channel instance) {
                    return instance.description;
                }
            })
            .setPropertyName("getDescription")
            .setPropertyState(new Property<Channel, PropertyState>() {
                @Override
                public void set(Channel instance, PropertyState value) {
                    instance.descriptionState = value;
                }

                @Override
                public PropertyState get(Channel instance) {
                    return instance.descriptionState;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .buildString());

    /**
     * The entity type descriptor marks Channel as cacheable and mutable and names IChannel as its
     * base type. It supplies a factory that creates empty instances and a proxy provider that
     * returns each instance's own entityProxy. Models.SESSION registers this type.
     */
    public static final Type<Channel> $TYPE = new TypeBuilder<>(Channel.class, "Channel")
            .setBaseType(IChannel.class)
            .setCacheable(true)
            .setImmutable(false)
            .setReadOnly(false)
            .setStateless(false)
            .setView(false)
            .setFactory(new Supplier<Channel>() {
                @Override
                public Channel get() {
                    // The factory needs the no-argument constructor, and each instance it makes
                    // builds its own proxy.
                    return new Channel();
                }
            })
            .setProxyProvider(new Function<Channel, EntityProxy<Channel>>() {
                @Override
                public EntityProxy<Channel> apply(Channel entity) {
                    return entity.entityProxy;
                }
            })
            .addAttribute(CREATED_TIME)
            .addAttribute(DESCRIPTION)
            .addAttribute(ID)
            .addAttribute(ARTICLES)
            .addAttribute(DELETED)
            .addAttribute(NAME)
            .build();

    /**
     * Each State field is read and written only through the setPropertyState accessor of its
     * matching attribute.
     */
    @SuppressWarnings("unused")
    private PropertyState idState;
    @SuppressWarnings("unused")
    private PropertyState articlesState;
    @SuppressWarnings("unused")
    private PropertyState createdTimeState;
    @SuppressWarnings("unused")
    private PropertyState deletedState;
    @SuppressWarnings("unused")
    private PropertyState nameState;
    @SuppressWarnings("unused")
    private PropertyState descriptionState;
    /**
     * These backing fields are reached only through the attributes' Property objects; the getters
     * and setters above go through entityProxy instead of touching them.
     */
    @SuppressWarnings("unused")
    private long id;
    @SuppressWarnings("unused")
    private List<IArticle> articles;
    @SuppressWarnings("unused")
    private long createdTime;
    @SuppressWarnings("unused")
    private boolean deleted;
    @SuppressWarnings("unused")
    private String name;
    @SuppressWarnings("unused")
    private String description;
    /**
     * Built per instance from $TYPE, which already exists because static fields are set before any
     * instance is created. Being transient, the proxy is left out of Java serialization.
     */
    @SuppressWarnings("unused")
    private final transient EntityProxy<Channel> entityProxy = new EntityProxy<>(this, $TYPE);

    @Override
    public boolean equals(Object obj) {
        // Two Channels are equal only when their proxies are equal. Any non-Channel argument,
        // including null, fails instanceof and gives false.
        return obj instanceof Channel && ((Channel) obj).entityProxy.equals(this.entityProxy);
    }

    @Override
    public int hashCode() {
        // Uses the same proxy as equals, so equal channels share a hash code.
        return entityProxy.hashCode();
    }

    @Override
    public String toString() {
        return entityProxy.toString();
    }
}
