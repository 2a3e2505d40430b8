/*
 * Keeps one FinalDb per database path in a static map, so every create for a still-open file
 * returns the same store. Tables are created on first use of an entity class, and reflection moves
 * plain fields into and out of text columns, with "id" as the key.
 */
package net.tsz.afinal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the afinal ORM's FinalDb (not served by any registry): a small object store over
 * Android's SQLite. An entity class maps to a table named after the class; its fields of plain
 * types (text, numbers, booleans) are the columns, and a field "id" is the autoincrement key.
 * Other fields are not stored. Where clauses take their values as ? parameters.
 */
public class FinalDb {

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static final Map<String, FinalDb> OPEN = new HashMap<>();
	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<Class<?>> tables = new HashSet<>();

	private FinalDb(Context context, String dbName, boolean debug, int version, final DbUpdateListener listener) {
		this.debug = debug;
		db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		}.getWritableDatabase();
	}

	/** The store of this database file; it is opened once and shared by every caller. */
	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			DbUpdateListener listener) {
		String path = context.getDatabasePath(dbName).getPath();
		FinalDb fdb = OPEN.get(path);
		if (fdb == null || !fdb.db.isOpen()) {
			fdb = new FinalDb(context, dbName, isDebug, dbVersion, listener);
			OPEN.put(path, fdb);
		}
		return fdb;
	}

	/** Inserts entity; its id field (if any) gets the new row id. */
	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		ContentValues values = new ContentValues();
		Field key = null;
		try {
			for (Field field : columns(clazz)) {
				Object value = field.get(entity);
				if (field.getName().equals("id")) {
					key = field;
				} else if (value == null) {
					values.putNull(field.getName());
				} else {
					values.put(field.getName(), value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
				}
			}
			// Unlike afinal, where save leaves the entity's id alone and saveBindId fills it, this
			// save writes the new row id back into the entity.
			long id = db.insertOrThrow(table(clazz), null, values);
			if (key != null && (key.getType() == int.class || key.getType() == Integer.class)) {
				key.set(entity, (int) id);
			} else if (key != null) {
				key.set(entity, id);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The entities whose rows match where (null for all), in the order they were saved. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String... args) {
		List<T> list = new ArrayList<>();
		log("SELECT FROM " + table(clazz) + " WHERE " + where);
		Cursor cursor = db.query(table(clazz), null, where, args, null, null, hasId(clazz) ? "id" : null);
		try {
			List<Field> fields = columns(clazz);
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int column = cursor.getColumnIndex(field.getName());
					if (column >= 0 && !cursor.isNull(column)) {
						field.set(entity, convert(cursor.getString(column), field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteByWhere(Class<?> clazz, String where, String... args) {
		log("DELETE FROM " + table(clazz) + " WHERE " + where);
		db.delete(table(clazz), where, args);
	}

	/** The class's table, created on first use. */
	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		if (tables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			String sep = "";
			for (Field field : columns(clazz)) {
				sql.append(sep).append(field.getName()).append(field.getName().equals("id")
						? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT");
				sep = ", ";
			}
			sql.append(')');
			log(sql.toString());
			db.execSQL(sql.toString());
		}
		return name;
	}

	private static boolean hasId(Class<?> clazz) {
		for (Field field : columns(clazz)) {
			if (field.getName().equals("id")) {
				return true;
			}
		}
		return false;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
						&& !field.isSynthetic() && isPlain(field.getType())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static boolean isPlain(Class<?> type) {
		return type == String.class || convert("0", type) != null;
	}

	private static Object convert(String value, Class<?> type) {
		if (type == String.class) {
			return value;
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(value);
		} else if (type == boolean.class || type == Boolean.class) {
			return "1".equals(value) || "true".equals(value);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(value);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(value);
		}
		return null;
	}

	private void log(String sql) {
		if (debug) {
			Log.d("FinalDb", sql);
		}
	}
}
