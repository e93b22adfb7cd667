package net.tsz.afinal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the afinal library's FinalDb (not served by any registry): keeps beans as rows of
 * Android's SQLite, one table per class, one column per field (text, integer or boolean). The
 * table is made on first use. Conditions are SQL with "?" parameters.
 */
public class FinalDb {
    private static final java.util.Map<String, FinalDb> instances = new java.util.HashMap<>();
    private final Context context;
    private final SQLiteDatabase db;
    private final Set<String> tables = new HashSet<>();

    private FinalDb(Context context, String dbName) {
        this.context = context;
        db = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static synchronized FinalDb create(Context context, String dbName) {
        FinalDb finalDb = instances.get(dbName);
        if (finalDb == null || finalDb.context != context.getApplicationContext()) {
            finalDb = new FinalDb(context.getApplicationContext(), dbName);
            instances.put(dbName, finalDb);
        }
        return finalDb;
    }

    public synchronized void save(Object bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(bean.getClass())) {
                Object value = field.get(bean);
                if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else if (value != null) {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        db.insert(table(bean.getClass()), null, values);
    }

    public synchronized <T> List<T> findAllByWhere(Class<T> cls, String where, String... args) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(table(cls), null, where, args, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                T bean = cls.newInstance();
                for (Field field : fields(cls)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == boolean.class || type == Boolean.class) {
                        field.set(bean, cursor.getInt(index) != 0);
                    } else if (type == int.class || type == Integer.class) {
                        field.set(bean, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(bean, cursor.getLong(index));
                    } else if (type == String.class) {
                        field.set(bean, cursor.getString(index));
                    }
                }
                list.add(bean);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public <T> List<T> findAll(Class<T> cls) {
        return findAllByWhere(cls, null);
    }

    public synchronized void deleteByWhere(Class<?> cls, String where, String... args) {
        db.delete(table(cls), where, args);
    }

    /**
     * Every non-static, non-synthetic field of the class and its superclasses becomes a column
     * here, including fields that afinal itself would leave out because they carry its Transient
     * annotation.
     */
    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The table name comes only from the class name, with dots and dollar signs turned into
     * underscores, and the table gets no id primary key column; afinal takes the name from its
     * Table annotation when one is present and gives each table an id column.
     */
    private String table(Class<?> cls) {
        String table = cls.getName().replace('.', '_').replace('$', '_');
        if (tables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
            List<Field> fields = fields(cls);
            for (int i = 0; i < fields.size(); i++) {
                Class<?> type = fields.get(i).getType();
                sql.append(i > 0 ? ", " : "").append(fields.get(i).getName())
                        .append(type == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return table;
    }
}
