/*
 * Stand-in for afinal's FinalDb (afinal is served by no registry): a small working replacement with
 * only the members this project calls. One SQLite table a class, a column a stored field (String,
 * int, long, boolean) named as the field, and an "id integer primary key autoincrement" column.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private final SQLiteDatabase db;
	/** the classes whose table this database already has */
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) {
		createTable(entity.getClass());
		db.insert(table(entity.getClass()), null, values(entity));
	}

	public void update(Object entity, String where) {
		createTable(entity.getClass());
		db.update(table(entity.getClass()), values(entity), where, null);
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		createTable(clazz);
		db.delete(table(clazz), where, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		createTable(clazz);
		List<T> list = new ArrayList<T>();
		List<Field> fields = fields(clazz, true);
		Cursor cursor = db.query(table(clazz), null, where, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					Class<?> type = field.getType();
					if (cursor.isNull(index)) {
						continue;
					} else if (type == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (type == int.class) {
						field.setInt(entity, cursor.getInt(index));
					} else if (type == long.class) {
						field.setLong(entity, cursor.getLong(index));
					} else {
						field.setBoolean(entity, cursor.getInt(index) != 0);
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

	private void createTable(Class<?> clazz) {
		if (!tables.add(clazz)) {
			return;
		}
		StringBuilder sql = new StringBuilder("create table if not exists ").append(table(clazz))
				.append(" (id integer primary key autoincrement");
		for (Field field : fields(clazz, false)) {
			sql.append(", ").append(field.getName())
					.append(field.getType() == String.class ? " text" : " integer");
		}
		db.execSQL(sql.append(")").toString());
	}

	private static String table(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	/** the stored fields, with or without id */
	private static List<Field> fields(Class<?> clazz, boolean withId) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			Class<?> type = field.getType();
			// Only String, int, long and boolean fields are stored here; afinal's FinalDb also
			// maps other types, such as Date.
			boolean stored = type == String.class || type == int.class || type == long.class
					|| type == boolean.class;
			if (stored && !Modifier.isStatic(field.getModifiers())
					&& (withId || !field.getName().equals("id"))) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(entity.getClass(), false)) {
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof Boolean) {
					values.put(field.getName(), (Boolean) value ? 1 : 0);
				} else {
					values.put(field.getName(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}
}
