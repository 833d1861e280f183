package org.evlevex.construtor.sql.sqldinamico;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;

public class Delete {

	/**
	 * Deletes the row of the object's id from the table named as its class.
	 */
	public int getDelete(Connection conn, Object obj) throws Exception {
		Field id = obj.getClass().getDeclaredField("id");
		id.setAccessible(true);
		try (PreparedStatement ps = conn
				.prepareStatement("DELETE FROM " + obj.getClass().getSimpleName() + " WHERE id = ?")) {
			ps.setObject(1, id.get(obj));
			return ps.executeUpdate();
		}
	}
}
