// Replacement of the xUtils 2 library for this project: an SQL statement with its bound arguments.
package com.lidroid.xutils.db.sqlite;

/**
 * Fixed at construction, unlike xUtils, which has setSql and addBindArg.
 */
public class SqlInfo {
	private final String sql;
	private final Object[] bindArgs;

	public SqlInfo(String sql, Object... bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getBindArgs() {
		return bindArgs;
	}
}
