// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: describes a query
// that DbUtils runs as SELECT * FROM table [WHERE ...] [ORDER BY col] [LIMIT n].
package com.lidroid.xutils.db.sqlite;

public final class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector where(String column, String op, Object value) {
        this.where = WhereBuilder.b(column, op, value);
        return this;
    }

    /** Ascending order by this column. */
    public Selector orderBy(String column) {
        this.orderBy = column;
        return this;
    }

    public Selector limit(int n) {
        this.limit = n;
        return this;
    }

    // Read by DbUtils.

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhereBuilder() {
        return where;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /** The limit, or -1 for none. */
    public int getLimit() {
        return limit;
    }
}
