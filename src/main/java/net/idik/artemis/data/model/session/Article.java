/*
 * Maps an article row for requery. Besides its own columns (generated id, creation time,
 * soft-delete flag, title, content), it has a many-to-one link to Channel and a one-to-many list
 * of snapshots. Each column or relation is a static attribute whose property objects read and
 * write a private field and a matching PropertyState slot. CHANNEL_ID exposes the same foreign-key
 * column as a bare long expression for queries. $TYPE gathers everything with a factory and a
 * proxy provider, and the public accessors reach the fields only through the per-instance
 * EntityProxy.
 */
package net.idik.artemis.data.model.session;

import io.requery.CascadeAction;
import io.requery.Persistable;
import io.requery.ReferentialAction;
import io.requery.meta.Attribute;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.AttributeDelegate;
import io.requery.meta.Cardinality;
import io.requery.meta.ListAttributeBuilder;
import io.requery.meta.NumericAttributeDelegate;
import io.requery.meta.QueryExpression;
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

/**
 * Implements IArticle as a requery Persistable. Every instance carries its own proxy bound to
 * $TYPE, which is how requery reads, writes and tracks the fields below.
 */
public class Article implements Persistable, IArticle {

    /**
     * The generated identifier.
     */
    public static final NumericAttributeDelegate<Article, Long> ID = new NumericAttributeDelegate<Article, Long>(new AttributeBuilder<Article, Long>("id", long.class)
            .setProperty(new LongProperty<Article>() {
                // The boxed get/set pair serves generic access, and getLong/setLong give unboxed
                // access to the same primitive field. ID is flagged as key, generated and
                // read-only, so the database assigns it on insert, and Channel-side mappings can
                // target it.
                @Override
                public Long get(Article entity) {
                    return entity.id;
                }

                @Override
                public void set(Article entity, Long value) {
                    entity.id = value;
                }

                @Override
                public long getLong(Article entity) {
                    return entity.id;
                }

                @Override
                public void setLong(Article entity, long value) {
                    entity.id = value;
                }
            })
            .setPropertyName("getId")
            .setPropertyState(new Property<Article, PropertyState>() {
                // Exposes $idState, the slot where requery records whether id has been loaded or
                // changed.
                @Override
                public PropertyState get(Article entity) {
                    return entity.$idState;
                }

                @Override
                public void set(Article entity, PropertyState state) {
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
     * The list side of a one-to-many relation whose owning side is Snapshot.ARTICLE. It is
     * read-only here, so the link is held by the snapshot rows, not by a column on Article.
     * CascadeAction.SAVE means saving an Article also saves the snapshots in this list. The stored
     * value is whatever list was last set or loaded, and it may be null because the attribute is
     * nullable.
     */
    public static final Attribute<Article, List<ISnapshot>> SNAPSHOTS = new ListAttributeBuilder<Article, List<ISnapshot>, ISnapshot>("snapshots", List.class, ISnapshot.class)
            .setProperty(new Property<Article, List<ISnapshot>>() {
                // Returns the field as is. Callers see it through getSnapshots after the proxy has
                // applied its state handling.
                @Override
                public List<ISnapshot> get(Article entity) {
                    return entity.snapshots;
                }

                @Override
                public void set(Article entity, List<ISnapshot> value) {
                    entity.snapshots = value;
                }
            })
            .setPropertyName("getSnapshots")
            .setPropertyState(new Property<Article, PropertyState>() {
                // Tracks whether the snapshots list has been loaded or changed, so it can be kept
                // apart from the scalar columns' states.
                @Override
                public PropertyState get(Article entity) {
                    return entity.$snapshotsState;
                }

                @Override
                public void set(Article entity, PropertyState state) {
                    entity.$snapshotsState = state;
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
                // A Supplier defers the lookup of Snapshot.ARTICLE until requery asks for it.
                // Article's static initialisation therefore does not need Snapshot's constants to
                // exist yet, even though Snapshot refers back to Article.
                @Override
                public Attribute get() {
                    return Snapshot.ARTICLE;
                }
            })
            .build();

    /**
     * Describes the same "channel" column as CHANNEL, but as a raw Long with no property or state
     * slot, so it holds no value on the entity. It is added to $TYPE with addExpression, not
     * addAttribute, which lets queries compare the foreign-key value directly. Its foreign-key,
     * referenced-attribute and referential-action settings mirror CHANNEL's; change the two
     * together.
     */
    public static final QueryExpression<Long> CHANNEL_ID = new AttributeBuilder<Article, Long>("channel", long.class)
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .setForeignKey(true)
            .setReferencedClass(Channel.class)
            .setReferencedAttribute(new Supplier<Attribute>() {
                // Deferred for the same reason as the other suppliers: Channel.ID is only read
                // when requery resolves the reference.
                @Override
                public Attribute get() {
                    return Channel.ID;
                }
            })
            .setDeleteAction(ReferentialAction.CASCADE)
            .setUpdateAction(ReferentialAction.CASCADE)
            .setCascadeAction(CascadeAction.SAVE)
            .setMappedAttribute(new Supplier<Attribute>() {
                @Override
                public Attribute get() {
                    return Channel.ARTICLES;
                }
            })
            .build();

    /**
     * The many-to-one side of the Channel relation, stored in the "channel" column as a foreign
     * key to Channel.ID. Delete and update actions are CASCADE at the database level: deleting a
     * Channel removes its articles, and changing its key rewrites their column. CascadeAction.SAVE
     * means saving an Article also saves the channel assigned to it. The mapped attribute,
     * Channel.ARTICLES, is the matching list on the other side.
     */
    public static final AttributeDelegate<Article, IChannel> CHANNEL = new AttributeDelegate<Article, IChannel>(new AttributeBuilder<Article, IChannel>("channel", IChannel.class)
            .setProperty(new Property<Article, IChannel>() {
                // Returns the referenced channel object held on this entity. The column value
                // itself is reached through CHANNEL_ID in queries.
                @Override
                public IChannel get(Article entity) {
                    return entity.channel;
                }

                @Override
                public void set(Article entity, IChannel value) {
                    entity.channel = value;
                }
            })
            .setPropertyName("getChannel")
            .setPropertyState(new Property<Article, PropertyState>() {
                // Tracks the load or change state of the channel reference separately from the
                // other fields.
                @Override
                public PropertyState get(Article entity) {
                    return entity.$channelState;
                }

                @Override
                public void set(Article entity, PropertyState state) {
                    entity.$channelState = state;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .setForeignKey(true)
            .setReferencedClass(Channel.class)
            .setReferencedAttribute(new Supplier<Attribute>() {
                // Resolved lazily through the Supplier, so Channel's statics need not be ready
                // while Article's are initialising.
                @Override
                public Attribute get() {
                    return Channel.ID;
                }
            })
            .setDeleteAction(ReferentialAction.CASCADE)
            .setUpdateAction(ReferentialAction.CASCADE)
            .setCascadeAction(CascadeAction.SAVE)
            .setCardinality(Cardinality.MANY_TO_ONE)
            .setMappedAttribute(new Supplier<Attribute>() {
                // Names the list on Channel that this reference fills, which is what pairs the two
                // sides of the relation.
                @Override
                public Attribute get() {
                    return Channel.ARTICLES;
                }
            })
            .build());

    /**
     * Nullable column whose default is the current time in epoch milliseconds, computed by the
     * database.
     */
    public static final NumericAttributeDelegate<Article, Long> CREATED_TIME = new NumericAttributeDelegate<Article, Long>(new AttributeBuilder<Article, Long>("createdTime", long.class)
            .setProperty(new LongProperty<Article>() {
                // Same layout as ID, but without the key, generated or read-only flags, and the
                // column may be NULL.
                @Override
                public Long get(Article entity) {
                    return entity.createdTime;
                }

                @Override
                public void set(Article entity, Long value) {
                    // createdTime is a primitive long, so unboxing null would throw. A NULL column
                    // value is skipped instead, leaving the field at its prior value, which is 0
                    // on a freshly constructed Article.
                    if (value != null)
                        entity.createdTime = value;
                }

                // The primitive path has no null case and writes the value directly.
                @Override
                public long getLong(Article entity) {
                    return entity.createdTime;
                }

                @Override
                public void setLong(Article entity, long value) {
                    entity.createdTime = value;
                }
            })
            .setPropertyName("getCreatedTime")
            .setPropertyState(new Property<Article, PropertyState>() {
                @Override
                public PropertyState get(Article entity) {
                    return entity.$createdTimeState;
                }

                @Override
                public void set(Article entity, PropertyState state) {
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
     * A non-nullable boolean backed by a primitive field, so a new Article reads false until the
     * flag is set. The property name matches the isDeleted getter.
     */
    public static final AttributeDelegate<Article, Boolean> DELETED = new AttributeDelegate<Article, Boolean>(new AttributeBuilder<Article, Boolean>("deleted", boolean.class)
            .setProperty(new BooleanProperty<Article>() {
                @Override
                public Boolean get(Article entity) {
                    return entity.deleted;
                }

                @Override
                public void set(Article entity, Boolean value) {
                    entity.deleted = value;
                }

                @Override
                public boolean getBoolean(Article entity) {
                    return entity.deleted;
                }

                @Override
                public void setBoolean(Article entity, boolean value) {
                    entity.deleted = value;
                }
            })
            .setPropertyName("isDeleted")
            .setPropertyState(new Property<Article, PropertyState>() {
                @Override
                public PropertyState get(Article entity) {
                    return entity.$deletedState;
                }

                @Override
                public void set(Article entity, PropertyState state) {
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
     * straight to the field.
     */
    public static final StringAttributeDelegate<Article, String> TITLE = new StringAttributeDelegate<Article, String>(new AttributeBuilder<Article, String>("title", String.class)
            .setProperty(new Property<Article, String>() {
                @Override
                public String get(Article entity) {
                    return entity.title;
                }

                @Override
                public void set(Article entity, String value) {
                    entity.title = value;
                }
            })
            .setPropertyName("getTitle")
            .setPropertyState(new Property<Article, PropertyState>() {
                @Override
                public PropertyState get(Article entity) {
                    return entity.$titleState;
                }

                @Override
                public void set(Article entity, PropertyState state) {
                    entity.$titleState = state;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .buildString());

    /**
     * Built the same way as TITLE, but bound to the content field and its own state slot.
     */
    public static final StringAttributeDelegate<Article, String> CONTENT = new StringAttributeDelegate<Article, String>(new AttributeBuilder<Article, String>("content", String.class)
            .setProperty(new Property<Article, String>() {
                @Override
                public String get(Article entity) {
                    return entity.content;
                }

                @Override
                public void set(Article entity, String value) {
                    entity.content = value;
                }
            })
            .setPropertyName("getContent")
            .setPropertyState(new Property<Article, PropertyState>() {
                @Override
                public PropertyState get(Article entity) {
                    return entity.$contentState;
                }

                @Override
                public void set(Article entity, PropertyState state) {
                    entity.$contentState = state;
                }
            })
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .buildString());

    /**
     * Must come after every attribute constant and CHANNEL_ID, because Java runs static
     * initialisers in textual order and earlier placement would add nulls. It registers seven
     * attributes and one expression, and setCacheable allows requery to keep loaded Articles in
     * its entity cache.
     */
    public static final Type<Article> $TYPE =
            new TypeBuilder<>(Article.class, "Article")
                    .setBaseType(IArticle.class)
                    .setCacheable(true)
                    .setImmutable(false)
                    .setReadOnly(false)
                    .setStateless(false)
                    .setView(false)
                    .setFactory(new Supplier<Article>() {
                        @Override
                        public Article get() {
                            // requery calls this when it needs a fresh instance, for example to
                            // fill one from a result row. Constructing the object also creates its
                            // $proxy.
                            return new Article();
                        }
                    })
                    .setProxyProvider(new Function<Article, EntityProxy<Article>>() {
                        @Override
                        public EntityProxy<Article> apply(Article entity) {
                            // Returns the instance's own proxy instead of creating one, so state
                            // for an entity always stays with that object.
                            return entity.$proxy;
                        }
                    })
                    .addAttribute(CREATED_TIME)
                    .addAttribute(CHANNEL)
                    .addAttribute(SNAPSHOTS)
                    .addAttribute(TITLE)
                    .addAttribute(ID)
                    .addAttribute(CONTENT)
                    .addAttribute(DELETED)
                    .addExpression(CHANNEL_ID)
                    .build();

    /**
     * One PropertyState slot per attribute, including the two relations. In this class they are
     * read and written only by the attributes' state properties.
     */
    private PropertyState $idState;
    private PropertyState $snapshotsState;
    private PropertyState $channelState;
    private PropertyState $createdTimeState;
    private PropertyState $deletedState;
    private PropertyState $titleState;
    private PropertyState $contentState;
    /**
     * Backing values. In this class they are touched only by the attributes' property objects;
     * callers use the accessors so that every change passes through the proxy.
     */
    private long id;
    private List<ISnapshot> snapshots;
    private IChannel channel;
    private long createdTime;
    private boolean deleted;
    private String title;
    private String content;
    /**
     * transient keeps the proxy out of Java serialization. $TYPE is static, so it is already built
     * when this initialiser runs for a new instance.
     */
    private final transient EntityProxy<Article> $proxy = new EntityProxy<>(this, $TYPE);

    /**
     * Reads through the proxy so that requery applies its state handling for ID first.
     */
    @Override
    public long getId() {
        return $proxy.get(ID);
    }

    @Override
    public void setId(long id) {
        $proxy.set(ID, id);
    }

    /**
     * Returns the list as the proxy holds it, which may be null because SNAPSHOTS is nullable.
     */
    @Override
    public List<ISnapshot> getSnapshots() {
        return $proxy.get(SNAPSHOTS);
    }

    /**
     * The cast only narrows the static type to the List<ISnapshot> that SNAPSHOTS declares.
     * Because of erasure it checks nothing at run time, and the elements are not inspected.
     */
    @Override
    public void setSnapshots(List<? extends ISnapshot> snapshots) {
        $proxy.set(SNAPSHOTS, (List<ISnapshot>) snapshots);
    }

    /**
     * Reads the reference through the proxy, so requery's state handling for CHANNEL applies.
     */
    @Override
    public IChannel getChannel() {
        return $proxy.get(CHANNEL);
    }

    /**
     * Writes through the proxy so the change is recorded against CHANNEL's state. With
     * CascadeAction.SAVE, the channel set here is also saved when this article is saved.
     */
    @Override
    public void setChannel(IChannel channel) {
        $proxy.set(CHANNEL, channel);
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
    public String getTitle() {
        return $proxy.get(TITLE);
    }

    @Override
    public void setTitle(String title) {
        $proxy.set(TITLE, title);
    }

    @Override
    public String getContent() {
        return $proxy.get(CONTENT);
    }

    @Override
    public void setContent(String content) {
        $proxy.set(CONTENT, content);
    }

    /**
     * Compares by the two proxies instead of by reference. Any object that is not an Article,
     * including null, fails the instanceof check and gives false.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Article && ((Article) obj).$proxy.equals(this.$proxy);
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
