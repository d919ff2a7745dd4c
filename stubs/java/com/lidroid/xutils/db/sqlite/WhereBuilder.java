// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: builds a WHERE
// clause of "column op ?" pieces joined with AND, keeping the values as bind arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public final class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append(column);
        String o = op.trim();
        if (value == null && o.equals("=")) {
            clause.append(" IS NULL");
        } else if (value == null && (o.equals("!=") || o.equals("<>"))) {
            clause.append(" IS NOT NULL");
        } else {
            clause.append(' ').append(o).append(" ?");
            args.add(toSqlValue(value));
        }
        return this;
    }

    /** The clause, without the WHERE keyword (used by DbUtils). */
    public String getClause() {
        return clause.toString();
    }

    /** The bind arguments, one per "?" of the clause (used by DbUtils). */
    public Object[] getArgs() {
        return args.toArray();
    }

    /** Turns a Java value into a bind argument: null, String, Long (booleans as 0/1) or Double. */
    public static Object toSqlValue(Object value) {
        if (value == null || value instanceof String) {
            return value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value.toString();
    }
}
