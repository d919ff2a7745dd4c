// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small SQLite object
// mapper. One table per entity class (its full name with '.' as '_'), one column per field of
// a simple type (String, int, long, boolean as 0/1, float, double and their boxes), and all
// values passed as bind arguments.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DbUtils {
    private static final String DB_NAME = "xUtils.db";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<>();

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** One instance per database file. */
    public static synchronized DbUtils create(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        String path = app.getDatabasePath(DB_NAME).getPath();
        DbUtils utils = INSTANCES.get(path);
        if (utils == null || !utils.db.isOpen()) {
            utils = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, utils);
        }
        return utils;
    }

    // ---- writes

    public void save(Object entity) throws DbException {
        guard(() -> insert(entity, false));
    }

    public void saveOrUpdate(Object entity) throws DbException {
        guard(() -> saveOrUpdateOne(entity));
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        guard(() -> {
            db.beginTransaction();
            try {
                for (Object entity : entities) {
                    saveOrUpdateOne(entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return null;
        });
    }

    public void delete(Object entity) throws DbException {
        guard(() -> {
            Table t = table(entity.getClass());
            return deleteWhere(t, t.idColumn() + " = ?", t.id.get(entity));
        });
    }

    public void deleteById(Class<?> type, Object idValue) throws DbException {
        guard(() -> {
            Table t = table(type);
            return deleteWhere(t, t.idColumn() + " = ?", idValue);
        });
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        guard(() -> where == null
                ? deleteWhere(table(type), null)
                : deleteWhere(table(type), where.getClause(), where.getArgs()));
    }

    public void deleteAll(Class<?> type) throws DbException {
        delete(type, null);
    }

    // ---- reads (null while the entity's table does not exist)

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return guard(() -> select(selector, selector.getLimit()));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> found = guard(() -> select(selector, 1));
        return found == null || found.isEmpty() ? null : found.get(0);
    }

    public <T> T findById(Class<T> type, Object idValue) throws DbException {
        Selector selector = Selector.from(type).where(table(type).idColumn(), "=", idValue);
        return findFirst(selector);
    }

    // ---- internals

    private interface Work<R> {
        R run() throws Exception;
    }

    /** Runs database work, turning any failure into a DbException. */
    private static <R> R guard(Work<R> work) throws DbException {
        try {
            return work.run();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private Void saveOrUpdateOne(Object entity) throws Exception {
        Table t = table(entity.getClass());
        boolean newAutoId = t.id != null && t.autoId && isZero(t.id.get(entity));
        return insert(entity, t.id != null && !newAutoId);
    }

    private Void insert(Object entity, boolean orReplace) throws Exception {
        Table t = table(entity.getClass());
        createTableIfNotExists(t);
        List<String> names = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Field f : t.columns) {
            Object value = f.get(entity);
            if (f == t.id && t.autoId && isZero(value)) {
                continue; // let SQLite assign it
            }
            names.add(quote(f.getName()));
            args.add(value);
        }
        StringBuilder sql = new StringBuilder(orReplace ? "INSERT OR REPLACE INTO " : "INSERT INTO ")
                .append(quote(t.name));
        if (names.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append(" (").append(String.join(", ", names)).append(") VALUES (")
                    .append(String.join(", ", Collections.nCopies(names.size(), "?"))).append(')');
        }
        long rowId;
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            bind(statement, args.toArray());
            rowId = statement.executeInsert();
        } finally {
            statement.close();
        }
        if (rowId == -1) {
            throw new DbException("insert into " + t.name + " failed");
        }
        if (t.autoId) {
            Class<?> idType = t.id.getType();
            t.id.set(entity, idType == int.class || idType == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
        return null;
    }

    private Void deleteWhere(Table t, String where, Object... args) {
        if (!tableExists(t)) {
            return null;
        }
        String sql = "DELETE FROM " + quote(t.name) + (where == null || where.isEmpty() ? "" : " WHERE " + where);
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
        return null;
    }

    private <T> List<T> select(Selector selector, int limit) throws Exception {
        Table t = table(selector.getEntityType());
        if (!tableExists(t)) {
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(t.name));
        List<Object> args = new ArrayList<>();
        WhereBuilder where = selector.getWhereBuilder();
        if (where != null && !where.getClause().isEmpty()) {
            sql.append(" WHERE ").append(where.getClause());
            args.addAll(Arrays.asList(where.getArgs()));
        }
        if (selector.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        if (limit >= 0) {
            sql.append(" LIMIT ?");
            args.add(limit);
        }
        Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
        constructor.setAccessible(true);
        List<T> result = new ArrayList<>();
        Cursor cursor = query(sql.toString(), args.toArray());
        try {
            int[] index = new int[t.columns.size()];
            for (int i = 0; i < index.length; i++) {
                index[i] = cursor.getColumnIndex(t.columns.get(i).getName());
            }
            while (cursor.moveToNext()) {
                result.add(this.<T>read(t, constructor, cursor, index));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private <T> T read(Table t, Constructor<?> constructor, Cursor cursor, int[] index) throws Exception {
        T entity = (T) constructor.newInstance();
        for (int i = 0; i < index.length; i++) {
            int col = index[i];
            Field f = t.columns.get(i);
            Class<?> type = f.getType();
            if (col < 0 || (cursor.isNull(col) && type.isPrimitive())) {
                continue;
            }
            Object value;
            if (cursor.isNull(col)) {
                value = null;
            } else if (type == String.class) {
                value = cursor.getString(col);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(col);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(col);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getLong(col) != 0;
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(col);
            } else {
                value = cursor.getDouble(col);
            }
            f.set(entity, value);
        }
        return entity;
    }

    /** A query whose arguments are bound with their own types (rawQuery would bind only strings). */
    private Cursor query(String sql, Object[] args) {
        return db.rawQueryWithFactory((database, driver, editTable, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = WhereBuilder.toSqlValue(args[i]);
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Long) {
                program.bindLong(i + 1, (Long) value);
            } else if (value instanceof Double) {
                program.bindDouble(i + 1, (Double) value);
            } else {
                program.bindString(i + 1, (String) value);
            }
        }
    }

    private void createTableIfNotExists(Table t) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(t.name)).append(" (");
        for (int i = 0; i < t.columns.size(); i++) {
            Field f = t.columns.get(i);
            sql.append(i == 0 ? "" : ", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            if (f == t.id) {
                sql.append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    private boolean tableExists(Table t) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {t.name});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static boolean isZero(Object idValue) {
        return idValue == null || ((Number) idValue).longValue() == 0;
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    /** SQLite type of a field type, or null when such fields are not stored. */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // Fields of other types are simply not stored here, whereas xUtils 2 maps types such as
        // Date, byte[], char, short and byte to columns through its column converters.
        return null;
    }

    private static Table table(Class<?> type) {
        Table t = TABLES.get(type);
        if (t == null) {
            t = new Table(type);
            TABLES.put(type, t);
        }
        return t;
    }

    /** How an entity class maps to its table. */
    private static final class Table {
        final String name;
        final List<Field> columns = new ArrayList<>();
        final Field id;
        final boolean autoId;

        Table(Class<?> type) {
            // The table is always named after the class here and each column after its field;
            // xUtils 2 takes these names from @Table and @Column annotations when they are
            // present.
            name = type.getName().replace('.', '_');
            Set<String> seen = new HashSet<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                            && sqlType(f.getType()) != null && seen.add(f.getName())) {
                        f.setAccessible(true);
                        columns.add(f);
                    }
                }
            }
            Field idField = null;
            for (Field f : columns) {
                if (f.isAnnotationPresent(Id.class)) {
                    idField = f;
                    break;
                }
            }
            id = idField != null ? idField : column("id") != null ? column("id") : column("_id");
            Class<?> idType = id == null ? null : id.getType();
            // Any int or long id counts as auto-increment here; xUtils 2 also lets
            // @NoAutoIncrement turn that off.
            autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
        }

        private Field column(String fieldName) {
            for (Field f : columns) {
                if (f.getName().equals(fieldName)) {
                    return f;
                }
            }
            return null;
        }

        String idColumn() throws DbException {
            if (id == null) {
                throw new DbException(name + " has no id column");
            }
            return quote(id.getName());
        }
    }
}
