/*
 * Runs one update statement on the caller's connection, returns the affected-row count, and closes
 * only the statement.
 */
package org.evlevex.construtor.sql.sqldinamico;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class InstrucaoSQL {

	public int getInstrucaoSQL(Connection conn, String sql) throws SQLException {
		try (Statement st = conn.createStatement()) {
			return st.executeUpdate(sql);
		}
	}
}
