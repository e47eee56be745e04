// Replacement of the xUtils 2 library for this project: DbUtils stores annotated objects in SQLite.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance per database file ("xUtils.db" of the app). A class maps to the table named by
 * @Table (else its class name with dots as underscores); its non-static fields that are not
 * @Transient and hold a number, boolean or String are the columns (@Column name, else the field
 * name); the @Id field (else one named id or _id) is the primary key, always given by the app
 * (all @Id fields here are @NoAutoIncrement). A table is created on first use.
 */
public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final Context context;
	private final Set<String> createdTables = new HashSet<String>();
	private SQLiteDatabase database;
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(Context context) {
		this.context = context;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		DbUtils db = INSTANCES.get(path);
		if (db == null) {
			db = new DbUtils(context.getApplicationContext());
			INSTANCES.put(path, db);
		}
		return db;
	}

	/** Runs saveOrUpdateAll in one transaction. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** Logs the SQL that changes data. */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public synchronized SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			createdTables.clear();
		}
		return database;
	}

	/** Inserts the object, or replaces the row with the same primary key. */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			List<Field> fields = columns(entity.getClass());
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			Object[] args = new Object[fields.size()];
			for (int i = 0; i < fields.size(); i++) {
				names.append(i == 0 ? "" : ",").append('"').append(columnName(fields.get(i))).append('"');
				marks.append(i == 0 ? "?" : ",?");
				args[i] = fields.get(i).get(entity);
			}
			exec("INSERT OR REPLACE INTO \"" + table(entity.getClass()) + "\" (" + names + ") VALUES (" + marks + ")",
					args);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		SQLiteDatabase db = getDatabase();
		// Only this method uses the transaction flag; in xUtils, saveOrUpdate and deleteById also
		// run in a transaction when it is allowed.
		if (allowTransaction) {
			db.beginTransaction();
		}
		try {
			for (Object entity : entities) {
				saveOrUpdate(entity);
			}
			if (allowTransaction) {
				db.setTransactionSuccessful();
			}
		} finally {
			if (allowTransaction) {
				db.endTransaction();
			}
		}
	}

	/** All rows of the class's table, each built with the no-argument constructor. */
	public <T> List<T> findAll(Class<T> type) throws DbException {
		// A missing table is created and an empty list returned, where xUtils findAll returns
		// null.
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("SELECT * FROM \"" + table(type) + "\"", null);
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndex(columnName(field));
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
			return list;
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void deleteById(Class<?> type, Object idValue) throws DbException {
		// The table is created if missing, while xUtils returns at once when the table does not
		// exist.
		exec("DELETE FROM \"" + table(type) + "\" WHERE \"" + columnName(idField(type)) + "\"=?",
				new Object[] {idValue});
	}

	public void execNonQuery(String sql) throws DbException {
		exec(sql, new Object[0]);
	}

	public void execNonQuery(SqlInfo sqlInfo) throws DbException {
		exec(sqlInfo.getSql(), sqlInfo.getBindArgs());
	}

	private void exec(String sql, Object[] args) throws DbException {
		if (debug) {
			Log.d("DbUtils", sql);
		}
		try {
			getDatabase().execSQL(sql, args);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** The table name of the class, creating the table on first use. */
	private String table(Class<?> type) throws DbException {
		Table table = type.getAnnotation(Table.class);
		String name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
		getDatabase();
		if (createdTables.add(name)) {
			Field id = idField(type);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
			List<Field> fields = columns(type);
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);
				sql.append(i == 0 ? "" : ", ").append('"').append(columnName(field)).append("\" ")
						.append(sqlType(field.getType())).append(field.equals(id) ? " PRIMARY KEY" : "");
			}
			try {
				exec(sql.append(')').toString(), new Object[0]);
			} catch (DbException e) {
				createdTables.remove(name);
				throw e;
			}
		}
		return name;
	}

	/**
	 * Fields of other types, such as Date or byte[], are skipped silently, while xUtils maps them
	 * through its column converters.
	 */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && field.getAnnotation(Transient.class) == null
					&& sqlType(field.getType()) != null) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) {
		Field byName = null;
		for (Field field : columns(type)) {
			if (field.getAnnotation(Id.class) != null) {
				return field;
			}
			if (field.getName().equals("id") || field.getName().equals("_id")) {
				byName = field;
			}
		}
		return byName;
	}

	private static String columnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column != null && column.column().length() > 0 ? column.column() : field.getName();
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return t == String.class ? "TEXT" : null;
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		}
		if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		}
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		}
		if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getString(index);
	}
}
