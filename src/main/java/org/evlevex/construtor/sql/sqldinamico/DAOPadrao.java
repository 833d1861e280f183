/*
 * Data-access operations: object-driven insert, delete and select, raw SQL, transaction start and
 * end, and lending and returning pooled connections.
 */
package org.evlevex.construtor.sql.sqldinamico;

import java.sql.Connection;

public interface DAOPadrao {

	long inserir(Object obj);

	long inserirSelectMax(Object obj);

	long remover(Object obj);

	boolean iniciaTransacao();

	boolean finalizaTransacao();

	Resultado selecionar(Object obj, String criterio);

	Resultado selecionar(String sql);

	long sql(String sql);

	Connection getConexao();

	boolean devolveConexao(Connection conn);
}
