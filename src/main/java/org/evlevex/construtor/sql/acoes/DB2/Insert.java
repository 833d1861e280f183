/*
 * Builds an INSERT by reflection. The table is the object's simple class name, each non-static
 * field declared in that class other than id becomes a column with a ? placeholder, and the values
 * are bound in the same order. The new id comes from the generated keys, or else from SELECT
 * MAX(id) run on the same connection.
 */
package org.evlevex.construtor.sql.acoes.DB2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class Insert {

	/**
	 * Inserts the object's non-static fields but id into the table named as its class and returns
	 * the new id: the generated key when chaveGerada, else SELECT MAX(id).
	 */
	public long execute(Connection conn, Object obj, boolean chaveGerada) throws Exception {
		String tabela = obj.getClass().getSimpleName();
		List<Field> campos = new ArrayList<>();
		StringJoiner colunas = new StringJoiner(", "), valores = new StringJoiner(", ");
		for (Field campo : obj.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(campo.getModifiers()) && !campo.getName().equals("id")) {
				campo.setAccessible(true);
				campos.add(campo);
				colunas.add(campo.getName());
				valores.add("?");
			}
		}
		// For IBMDB2Test.Pessoa this gives INSERT INTO Pessoa (nome) VALUES (?), with nome bound
		// at index 1.
		String sql = "INSERT INTO " + tabela + " (" + colunas + ") VALUES (" + valores + ")";
		try (PreparedStatement ps = conn.prepareStatement(sql,
				chaveGerada ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS)) {
			for (int i = 0; i < campos.size(); i++) {
				ps.setObject(i + 1, campos.get(i).get(obj));
			}
			ps.executeUpdate();
			if (chaveGerada) {
				ResultSet rs = ps.getGeneratedKeys();
				rs.next();
				return rs.getLong(1);
			}
		}
		// MAX(id) is this row's id only if no other insert into the table lands between the two
		// statements.
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT MAX(id) FROM " + tabela)) {
			rs.next();
			return rs.getLong(1);
		}
	}
}
