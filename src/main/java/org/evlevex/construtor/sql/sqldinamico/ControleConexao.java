package org.evlevex.construtor.sql.sqldinamico;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.evlevex.especialistas.comuns.GerenciaMensagem;

/**
 * Connection pool: opens inicial connections up front and lends at most maximo at once. When
 * all are out, getConnection waits for a free if espera is set, else returns null.
 */
public class ControleConexao {

	private final String url, usuario, senha;
	private final int maximo;
	private final boolean espera;
	private final List<Connection> livres = new ArrayList<>();
	private final List<Connection> emUso = new ArrayList<>();

	public ControleConexao(String url, String usuario, String senha, int inicial, int maximo, boolean espera) {
		this.url = url;
		this.usuario = usuario;
		this.senha = senha;
		this.maximo = maximo;
		this.espera = espera;
		try {
			while (livres.size() < inicial) {
				livres.add(DriverManager.getConnection(url, usuario, senha));
			}
		} catch (SQLException ex) {
			GerenciaMensagem.setMensagem("Erro ao abrir conexoes." + ex);
			Logger.getLogger("global").log(Level.SEVERE, null, ex);
		}
	}

	public synchronized Connection getConnection() throws SQLException {
		while (livres.isEmpty() && emUso.size() >= maximo) {
			if (!espera) {
				return null;
			}
			try {
				wait();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		Connection conn = livres.isEmpty() ? DriverManager.getConnection(url, usuario, senha) : livres.remove(0);
		emUso.add(conn);
		return conn;
	}

	/**
	 * A connection that is not out is ignored.
	 */
	public synchronized void free(Connection conn) {
		if (emUso.remove(conn)) {
			livres.add(conn);
			notifyAll();
		}
	}
}
