package org.evlevex.construtor.sql.sqldinamico;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class Select {

	/**
	 * Selects from the table named as the object's class; criterio is the WHERE clause, as given.
	 */
	public Resultado getSelect(Connection conn, Object obj, String criterio) throws SQLException {
		String sql = "SELECT * FROM " + obj.getClass().getSimpleName();
		if (criterio != null && !criterio.isEmpty()) {
			sql += " WHERE " + criterio;
		}
		return getSelect(conn, sql);
	}

	public Resultado getSelect(Connection conn, String sql) throws SQLException {
		Statement st = conn.createStatement();
		try {
			return new Resultado(st.executeQuery(sql));
		} catch (SQLException ex) {
			st.close();
			throw ex;
		}
	}
}
