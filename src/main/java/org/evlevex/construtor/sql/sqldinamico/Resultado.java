package org.evlevex.construtor.sql.sqldinamico;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The rows of a select. fechar gives the connection back, once, unless the select ran in a
 * transaction, whose end gives it back.
 */
public class Resultado {

	private final ResultSet resultSet;
	private Transacao transacao;

	public Resultado(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public void setTransacao(Transacao transacao) {
		this.transacao = transacao.transacaoAtiva() ? null : transacao;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public void fechar() throws SQLException {
		try {
			resultSet.getStatement().close();
		} finally {
			if (transacao != null) {
				transacao.finalizaTransacao();
				transacao = null;
			}
		}
	}
}
