/*
 * Borrows a pooled connection when constructed and holds it until finalizaTransacao or
 * terminarTransacaoPorErro is called. Both run encerra, which commits or rolls back only if
 * iniciaTransacao turned auto-commit off, then restores auto-commit and frees the connection.
 */
package org.evlevex.construtor.sql.sqldinamico;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.evlevex.especialistas.comuns.GerenciaMensagem;

/**
 * Holds a pooled connection until the transaction is finished, then gives it back.
 */
public class Transacao {

	private final ControleConexao controle;
	private final Connection conexao;
	private boolean ativa = false;

	public Transacao(ControleConexao controle) throws SQLException {
		this.controle = controle;
		conexao = controle.getConnection();
		// getConnection gives null when the pool is full without waiting or the wait is
		// interrupted. Throwing here keeps a null connection out of every later call.
		if (conexao == null) {
			throw new SQLException("Nenhuma conexao livre.");
		}
	}

	public void iniciaTransacao() throws SQLException {
		conexao.setAutoCommit(false);
		ativa = true;
	}

	public boolean transacaoAtiva() {
		return ativa;
	}

	public Connection getConexao() {
		return conexao;
	}

	public void finalizaTransacao() {
		encerra(true);
	}

	/**
	 * Returns null, so that the caller leaves transaction mode.
	 */
	public Transacao terminarTransacaoPorErro() {
		encerra(false);
		return null;
	}

	private void encerra(boolean confirma) {
		try {
			if (ativa && confirma) {
				conexao.commit();
			} else if (ativa) {
				conexao.rollback();
			}
			conexao.setAutoCommit(true);
		} catch (SQLException ex) {
			GerenciaMensagem.setMensagem("Erro ao encerrar transacao." + ex);
			Logger.getLogger("global").log(Level.SEVERE, null, ex);
		}
		// The flag is cleared and the connection freed even when commit or rollback fails, so the
		// pool gets the connection back either way.
		ativa = false;
		controle.free(conexao);
	}
}
