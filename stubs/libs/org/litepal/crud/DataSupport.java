/* Stand-in for LitePal 1.x (not served by any reachable registry): base of the app's stored models. Each
   model class gets a table (its simple name, lower-cased) with an "id" key and one column per field of
   a plain type (String, numbers, boolean; not one named id), found by reflection; rows are written and read through
   Android's SQLite with values as parameters. Only the operations the app uses: save, delete, findAll. */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataSupport {
    /** The row id once saved, 0 before. */
    private long baseObjId;

    /** Inserts this model, or updates its row when it was saved or loaded before. */
    public synchronized boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        Class<?> type = getClass();
        String table = ensureTable(db, type);
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(type)) {
                put(values, f.getName(), f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (baseObjId > 0 && db.update(table, values, "id = ?",
                new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = db.insert(table, null, values);
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }

    /** Deletes this model's row; the number of rows deleted. */
    public synchronized int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        SQLiteDatabase db = LitePal.getDatabase();
        String table = ensureTable(db, getClass());
        int rows = db.delete(table, "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /** Every stored row of a model class, in the order they were saved. */
    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = ensureTable(db, modelClass);
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(table, null, null, null, null, null, "id ASC");
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(modelClass);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field f : fields) {
                    int column = cursor.getColumnIndex(f.getName());
                    if (column >= 0) {
                        read(cursor, column, f, model);
                    }
                }
                ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String tableName(Class<?> type) {
        return type.getSimpleName().toLowerCase(Locale.US);
    }

    private static String ensureTable(SQLiteDatabase db, Class<?> type) {
        String table = tableName(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(type)) {
            sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
        return table;
    }

    /** The stored fields of a model class and its superclasses below DataSupport. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || sqlType(f.getType()) == null || f.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) values.putNull(key);
        else if (v instanceof String) values.put(key, (String) v);
        else if (v instanceof Integer) values.put(key, (Integer) v);
        else if (v instanceof Long) values.put(key, (Long) v);
        else if (v instanceof Short) values.put(key, (Short) v);
        else if (v instanceof Boolean) values.put(key, (Boolean) v ? 1 : 0);
        else if (v instanceof Float) values.put(key, (Float) v);
        else if (v instanceof Double) values.put(key, (Double) v);
    }

    private static void read(Cursor c, int column, Field f, Object model) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(column)) {
            if (!t.isPrimitive()) f.set(model, null);
            return;
        }
        if (t == String.class) f.set(model, c.getString(column));
        else if (t == int.class || t == Integer.class) f.set(model, c.getInt(column));
        else if (t == long.class || t == Long.class) f.set(model, c.getLong(column));
        else if (t == short.class || t == Short.class) f.set(model, c.getShort(column));
        else if (t == boolean.class || t == Boolean.class) f.set(model, c.getInt(column) != 0);
        else if (t == float.class || t == Float.class) f.set(model, c.getFloat(column));
        else if (t == double.class || t == Double.class) f.set(model, c.getDouble(column));
    }
}
