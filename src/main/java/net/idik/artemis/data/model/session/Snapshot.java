/*
 * Maps a snapshot row to a requery entity. The row holds a generated id, a many-to-one link to an
 * Article, a creation time, a deleted flag, a title and content. Static attribute descriptors tie
 * each column to a private field through accessor objects and a PropertyState slot, and $TYPE
 * gathers them with a factory and a proxy lookup. Every public getter and setter goes through the
 * instance's EntityProxy, which reads and writes the fields by way of those descriptors. Static
 * initialisation runs before any instance exists, so $TYPE is already built when the proxy field
 * is created.
 */
package net.idik.artemis.data.model.session;

import io.requery.CascadeAction;
import io.requery.Persistable;
import io.requery.ReferentialAction;
import io.requery.meta.Attribute;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.AttributeDelegate;
import io.requery.meta.Cardinality;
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

public class Snapshot implements Persistable, ISnapshot {
    /**
     * Primary key, generated by the database and read-only, so callers should not expect setId to
     * survive a save. LongProperty adds getLong/setLong so the proxy can move the primitive
     * without boxing.
     */
    public static final NumericAttributeDelegate<Snapshot, Long> ID = new NumericAttributeDelegate<>(new AttributeBuilder<Snapshot, Long>("id", long.class).setProperty(new LongProperty<Snapshot>() {
        @Override
        public Long get(Snapshot instance) {
            return instance.id;
        }

        @Override
        public void set(Snapshot instance, Long value) {
            instance.id = value;
        }

        @Override
        public long getLong(Snapshot instance) {
            return instance.id;
        }

        @Override
        public void setLong(Snapshot instance, long value) {
            instance.id = value;
        }
    }).setPropertyName("getId").setPropertyState(new Property<Snapshot, PropertyState>() {
        @Override
        public PropertyState get(Snapshot instance) {
            return instance.idState;
        }

        @Override
        public void set(Snapshot instance, PropertyState value) {
            instance.idState = value;
        }
    }).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false).buildNumeric());

    /**
     * A second view of the same "article" column, typed as the raw long key and with no property
     * behind it, so queries can filter by article id without loading the Article. It is registered
     * with addExpression rather than addAttribute, so it maps to no field.
     */
    public static final QueryExpression<Long> ARTICLE_ID = new AttributeBuilder<Snapshot, Long>("article", long.class).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setForeignKey(true).setReferencedClass(Article.class).setReferencedAttribute(new Supplier<Attribute>() {
        @Override
        public Attribute get() {
            // The Supplier defers reading Article.ID until requery asks for it, rather than
            // reading it while Snapshot's statics are still being set up.
            return Article.ID;
        }
    }).setDeleteAction(ReferentialAction.CASCADE).setUpdateAction(ReferentialAction.CASCADE).setCascadeAction(CascadeAction.SAVE).setMappedAttribute(new Supplier<Attribute>() {
        @Override
        public Attribute get() {
            return Article.SNAPSHOTS;
        }
    }).build();

    /**
     * Entity-valued mapping of the "article" column, settings matching ARTICLE_ID. Declared
     * MANY_TO_ONE, and Article.SNAPSHOTS is named as the inverse side, so many snapshots can share
     * one article.
     */
    public static final AttributeDelegate<Snapshot, IArticle> ARTICLE = new AttributeDelegate<>(new AttributeBuilder<Snapshot, IArticle>("article", IArticle.class).setProperty(new Property<Snapshot, IArticle>() {
        @Override
        public IArticle get(Snapshot instance) {
            return instance.article;
        }

        @Override
        public void set(Snapshot instance, IArticle value) {
            instance.article = value;
        }
    }).setPropertyName("getArticle").setPropertyState(new Property<Snapshot, PropertyState>() {
        @Override
        public PropertyState get(Snapshot instance) {
            return instance.articleState;
        }

        @Override
        public void set(Snapshot instance, PropertyState value) {
            instance.articleState = value;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setForeignKey(true).setReferencedClass(Article.class).setReferencedAttribute(new Supplier<Attribute>() {
        @Override
        public Attribute get() {
            return Article.ID;
        }
    }).setDeleteAction(ReferentialAction.CASCADE).setUpdateAction(ReferentialAction.CASCADE).setCascadeAction(CascadeAction.SAVE).setCardinality(Cardinality.MANY_TO_ONE).setMappedAttribute(new Supplier<Attribute>() {
        @Override
        public Attribute get() {
            return Article.SNAPSHOTS;
        }
    }).build());

    /**
     * Creation time, nullable in the schema. Its default is an SQL expression built on SQLite's
     * julianday('now'), so the value is taken from the database clock when a row is inserted
     * without one.
     */
    public static final NumericAttributeDelegate<Snapshot, Long> CREATED_TIME = new NumericAttributeDelegate<>(new AttributeBuilder<Snapshot, Long>("createdTime", long.class).setProperty(new LongProperty<Snapshot>() {
        @Override
        public Long get(Snapshot instance) {
            return instance.createdTime;
        }

        @Override
        public void set(Snapshot instance, Long value) {
            // createdTime is a primitive long, so a null here would throw on unboxing. A null
            // value is dropped and the previous time is kept. The nullable column and its
            // current-time default therefore never reach the field as null.
            if (value != null) {
                instance.createdTime = value;
            }
        }

        @Override
        public long getLong(Snapshot instance) {
            return instance.createdTime;
        }

        @Override
        public void setLong(Snapshot instance, long value) {
            instance.createdTime = value;
        }
    }).setPropertyName("getCreatedTime").setPropertyState(new Property<Snapshot, PropertyState>() {
        @Override
        public PropertyState get(Snapshot instance) {
            return instance.createdTimeState;
        }

        @Override
        public void set(Snapshot instance, PropertyState value) {
            instance.createdTimeState = value;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setDefaultValue("(CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER))").buildNumeric());

    /**
     * Not-nullable boolean flag, exposed under the accessor name isDeleted rather than a get
     * prefix. BooleanProperty gives primitive access as LongProperty does for the numeric columns.
     */
    public static final AttributeDelegate<Snapshot, Boolean> DELETED = new AttributeDelegate<>(new AttributeBuilder<Snapshot, Boolean>("deleted", boolean.class).setProperty(new BooleanProperty<Snapshot>() {
        @Override
        public Boolean get(Snapshot instance) {
            return instance.deleted;
        }

        @Override
        public void set(Snapshot instance, Boolean value) {
            instance.deleted = value;
        }

        @Override
        public boolean getBoolean(Snapshot instance) {
            return instance.deleted;
        }

        @Override
        public void setBoolean(Snapshot instance, boolean value) {
            instance.deleted = value;
        }
    }).setPropertyName("isDeleted").setPropertyState(new Property<Snapshot, PropertyState>() {
        @Override
        public PropertyState get(Snapshot instance) {
            return instance.deletedState;
        }

        @Override
        public void set(Snapshot instance, PropertyState value) {
            instance.deletedState = value;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).build());

    /**
     * Nullable text column. StringAttributeDelegate adds string-specific query operations to the
     * attribute.
     */
    public static final StringAttributeDelegate<Snapshot, String> TITLE = new StringAttributeDelegate<>(new AttributeBuilder<Snapshot, String>("title", String.class).setProperty(new Property<Snapshot, String>() {
        @Override
        public String get(Snapshot instance) {
            return instance.title;
        }

        @Override
        public void set(Snapshot instance, String value) {
            instance.title = value;
        }
    }).setPropertyName("getTitle").setPropertyState(new Property<Snapshot, PropertyState>() {
        @Override
        public PropertyState get(Snapshot instance) {
            return instance.titleState;
        }

        @Override
        public void set(Snapshot instance, PropertyState value) {
            instance.titleState = value;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString());

    /**
     * Nullable text column, mapped the same way as TITLE.
     */
    public static final StringAttributeDelegate<Snapshot, String> CONTENT = new StringAttributeDelegate<>(new AttributeBuilder<Snapshot, String>("content", String.class).setProperty(new Property<Snapshot, String>() {
        @Override
        public String get(Snapshot instance) {
            return instance.content;
        }

        @Override
        public void set(Snapshot instance, String value) {
            instance.content = value;
        }
    }).setPropertyName("getContent").setPropertyState(new Property<Snapshot, PropertyState>() {
        @Override
        public PropertyState get(Snapshot instance) {
            return instance.contentState;
        }

        @Override
        public void set(Snapshot instance, PropertyState value) {
            instance.contentState = value;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString());

    /**
     * Entity type descriptor. The factory builds blank Snapshot instances for requery to fill from
     * rows, and the proxy provider hands back each instance's own proxy. Cacheable and not
     * immutable, so loaded instances may be reused and changed in place.
     */
    public static final Type<Snapshot> $TYPE = new TypeBuilder<>(Snapshot.class, "Snapshot").setBaseType(ISnapshot.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false).setFactory(new Supplier<Snapshot>() {
        @Override
        public Snapshot get() {
            return new Snapshot();
        }
    }).setProxyProvider(new Function<Snapshot, EntityProxy<Snapshot>>() {
        @Override
        public EntityProxy<Snapshot> apply(Snapshot entity) {
            return entity.proxy;
        }
    }).addAttribute(ARTICLE).addAttribute(CREATED_TIME).addAttribute(TITLE).addAttribute(ID).addAttribute(CONTENT).addAttribute(DELETED).addExpression(ARTICLE_ID).build();

    /**
     * One state slot per mapped attribute, touched only by the PropertyState accessors above.
     */
    private PropertyState idState;
    private PropertyState articleState;
    private PropertyState createdTimeState;
    private PropertyState deletedState;
    private PropertyState titleState;
    private PropertyState contentState;
    /**
     * Backing fields, read and written directly only by the property accessors. Outside code
     * reaches them through the proxy-backed methods below.
     */
    private long id;
    private IArticle article;
    private long createdTime;
    private boolean deleted;
    private String title;
    private String content;

    /**
     * Transient, so Java serialisation skips it. It is built from $TYPE, which static
     * initialisation has already finished.
     */
    private final transient EntityProxy<Snapshot> proxy = new EntityProxy<>(this, $TYPE);

    @Override
    public long getId() {
        // proxy.get returns a boxed Long, which is unboxed here; the column is not nullable.
        return proxy.get(ID);
    }

    @Override
    public void setId(long id) {
        proxy.set(ID, id);
    }

    @Override
    public IArticle getArticle() {
        return proxy.get(ARTICLE);
    }

    @Override
    public void setArticle(IArticle article) {
        // Passing null clears the link, which the nullable column allows.
        proxy.set(ARTICLE, article);
    }

    @Override
    public long getCreatedTime() {
        // The field is a primitive long, so the boxed value coming back is never null and unboxing
        // cannot fail.
        return proxy.get(CREATED_TIME);
    }

    @Override
    public void setCreatedTime(long createdTime) {
        // The long is boxed and sent through the attribute's set path, so the proxy can mark the
        // column modified.
        proxy.set(CREATED_TIME, createdTime);
    }

    @Override
    public boolean isDeleted() {
        // Unboxed Boolean from a not-nullable primitive field.
        return proxy.get(DELETED);
    }

    @Override
    public void setDeleted(boolean deleted) {
        // Changes only the flag. Nothing here removes the row, which differs from the
        // database-level cascade on the article link.
        proxy.set(DELETED, deleted);
    }

    @Override
    public String getTitle() {
        // May return null, since the title column is nullable.
        return proxy.get(TITLE);
    }

    @Override
    public void setTitle(String title) {
        proxy.set(TITLE, title);
    }

    @Override
    public String getContent() {
        // May return null, since the content column is nullable.
        return proxy.get(CONTENT);
    }

    @Override
    public void setContent(String content) {
        proxy.set(CONTENT, content);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is left to the two proxies. Only another Snapshot can be equal, so a different
        // ISnapshot implementation never is.
        return o instanceof Snapshot && ((Snapshot)o).proxy.equals(proxy);
    }

    @Override
    public int hashCode() {
        // Taken from the same proxy as equals, so equal snapshots produce equal hash codes.
        return proxy.hashCode();
    }

    @Override
    public String toString() {
        // The text comes from the proxy rather than being built from the fields here.
        return proxy.toString();
    }
}
