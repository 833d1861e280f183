package org.evlevex.construtor.sql.sqldinamico;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The rows of a select. fechar gives the connection back unless it belongs to an open
 * transaction.
 */
public class Resultado {

	private final ResultSet resultSet;
	private Transacao transacao;

	public Resultado(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public void setTransacao(Transacao transacao) {
		this.transacao = transacao;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public void fechar() throws SQLException {
		try {
			resultSet.getStatement().close();
		} finally {
			if (transacao != null && !transacao.transacaoAtiva()) {
				transacao.finalizaTransacao();
			}
		}
	}
}
