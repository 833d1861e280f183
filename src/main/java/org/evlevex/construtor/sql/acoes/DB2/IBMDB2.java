/*
 * Data access to a DB2 database through the generic DAOPadrao contract: inserts, deletes, selects
 * and raw SQL. Constructors pass connection settings to AcessaIBMDB2 through static calls, not to
 * fields of this object. Each operation checks the transacao field. When it is null, the operation
 * borrows a connection from AcessaIBMDB2.controleConexao(), runs the statement and frees the
 * connection. Otherwise it runs on the open transaction's connection, so work between
 * iniciaTransacao and finalizaTransacao shares one connection. Failures are reported through
 * GerenciaMensagem and the global logger, and the method returns a sentinel value instead of
 * throwing.
 */
package org.evlevex.construtor.sql.acoes.DB2;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.evlevex.construtor.sql.sqldinamico.DAOPadrao;
import org.evlevex.construtor.sql.sqldinamico.Delete;
import org.evlevex.construtor.sql.sqldinamico.InstrucaoSQL;
import org.evlevex.construtor.sql.sqldinamico.Resultado;
import org.evlevex.construtor.sql.sqldinamico.Select;
import org.evlevex.construtor.sql.sqldinamico.Transacao;
import org.evlevex.especialistas.comuns.GerenciaMensagem;

public class IBMDB2 implements DAOPadrao {

	/**
	 * While non-null, every operation runs on this transaction's connection instead of borrowing
	 * its own; iniciaTransacao sets it, and finalizaTransacao or an operation error clears or
	 * replaces it.
	 */
	Transacao transacao = null;
	/**
	 * Holds whichever connection the latest non-transactional call borrowed, so the catch blocks
	 * can tell whether a connection was obtained and must be freed.
	 */
	Connection conn = null;

	/**
	 * Each constructor only forwards its arguments to AcessaIBMDB2; settings not given by an
	 * overload are not touched.
	 */
	public IBMDB2(String banco, String usuario, String senha) {
		AcessaIBMDB2.setBanco(banco);
		AcessaIBMDB2.setUsuario(usuario);
		AcessaIBMDB2.setSenha(senha);
	}

	public IBMDB2(String banco, String usuario, String senha, int inicial, int maximo, boolean espera) {
		AcessaIBMDB2.setBanco(banco);
		AcessaIBMDB2.setUsuario(usuario);
		AcessaIBMDB2.setSenha(senha);
		AcessaIBMDB2.setInicial(inicial);
		AcessaIBMDB2.setMaximo(maximo);
		AcessaIBMDB2.setEspera(espera);

	}

	public IBMDB2(String ip, String banco, String usuario, String senha) {
		AcessaIBMDB2.setIp(ip);
		AcessaIBMDB2.setBanco(banco);
		AcessaIBMDB2.setUsuario(usuario);
		AcessaIBMDB2.setSenha(senha);

	}

	public IBMDB2(String ip, String banco, String usuario, String senha, int inicial, int maximo, boolean espera) {
		AcessaIBMDB2.setIp(ip);
		AcessaIBMDB2.setBanco(banco);
		AcessaIBMDB2.setUsuario(usuario);
		AcessaIBMDB2.setSenha(senha);
		AcessaIBMDB2.setInicial(inicial);
		AcessaIBMDB2.setMaximo(maximo);
		AcessaIBMDB2.setEspera(espera);

	}

	public IBMDB2(String ip, String porta, String banco, String usuario, String senha) {
		AcessaIBMDB2.setIp(ip);
		AcessaIBMDB2.setBanco(banco);
		AcessaIBMDB2.setUsuario(usuario);
		AcessaIBMDB2.setSenha(senha);
		AcessaIBMDB2.setPorta(porta);
	}

	public IBMDB2(String ip, String porta, String banco, String usuario, String senha, int inicial, int maximo,
			boolean espera) {
		AcessaIBMDB2.setIp(ip);
		AcessaIBMDB2.setBanco(banco);
		AcessaIBMDB2.setUsuario(usuario);
		AcessaIBMDB2.setSenha(senha);
		AcessaIBMDB2.setPorta(porta);
		AcessaIBMDB2.setInicial(inicial);
		AcessaIBMDB2.setMaximo(maximo);
		AcessaIBMDB2.setEspera(espera);

	}

	/**
	 * Returns the value from Insert.execute called with true, or -1 when no connection is obtained
	 * or the insert fails.
	 */
	public long inserir(Object obj) {
		long id = -1;
		if (transacao == null) {
			conn = null;
			try {
				conn = AcessaIBMDB2.controleConexao().getConnection();
				// If the pool yields null, nothing runs and id stays -1 with no message set.
				if (conn != null) {
					id = new Insert().execute(conn, obj, true);
					AcessaIBMDB2.controleConexao().free(conn);
				}
			} catch (Exception ex) {
				// The catch frees the connection itself, since an exception in execute skips the
				// free call above it.
				if (conn != null) {
					AcessaIBMDB2.controleConexao().free(conn);
					GerenciaMensagem.setMensagem("Erro ao executar operaco." + ex);
				} else {
					GerenciaMensagem.setMensagem("Erro na Conexao com o Banco." + ex);
					Logger.getLogger("global").log(Level.SEVERE, null, ex);
				}
				transacao = null;
				id = -1;
			}
		} else {
			try {
				id = new Insert().execute(transacao.getConexao(), obj, true);
			} catch (Exception ex) {
				// The transaction is ended through terminarTransacaoPorErro and the field takes
				// whatever that call returns, so later calls follow that result.
				transacao = transacao.terminarTransacaoPorErro();
				GerenciaMensagem.setMensagem("Falha na transacao." + ex);
				Logger.getLogger("global").log(Level.SEVERE, null, ex);
			}
		}
		return id;
	}

	/**
	 * Same flow as inserir, but Insert.execute is called with false; failures still return -1.
	 */
	public long inserirSelectMax(Object obj) {
		long id = -1;
		if (transacao == null) {
			conn = null;
			try {
				conn = AcessaIBMDB2.controleConexao().getConnection();
				if (conn != null) {
					id = new Insert().execute(conn, obj, false);
					AcessaIBMDB2.controleConexao().free(conn);
				}
			} catch (Exception ex) {
				if (conn != null) {
					AcessaIBMDB2.controleConexao().free(conn);
					GerenciaMensagem.setMensagem("Erro ao executar operaco." + ex);
				} else {
					GerenciaMensagem.setMensagem("Erro na Conexao com o Banco." + ex);
					Logger.getLogger("global").log(Level.SEVERE, null, ex);
				}
				transacao = null;
				id = -1;
			}
		} else {
			try {
				id = new Insert().execute(transacao.getConexao(), obj, false);
			} catch (Exception ex) {
				transacao = transacao.terminarTransacaoPorErro();
				GerenciaMensagem.setMensagem("Falha na transacao." + ex);
				Logger.getLogger("global").log(Level.SEVERE, null, ex);
			}
		}
		return id;
	}

	/**
	 * Returns the count from Delete.getDelete, or 0 on failure, unlike the -1 used by the insert
	 * methods.
	 */
	public long remover(Object obj) {
		long removidos = 0L;
		if (transacao == null) {
			conn = null;
			try {
				conn = AcessaIBMDB2.controleConexao().getConnection();
				if (conn != null) {
					removidos = new Delete().getDelete(conn, obj);
					AcessaIBMDB2.controleConexao().free(conn);
				}
			} catch (Exception ex) {
				if (conn != null) {
					AcessaIBMDB2.controleConexao().free(conn);
					GerenciaMensagem.setMensagem("Erro ao deletar. " + ex);
				} else {
					GerenciaMensagem.setMensagem("Erro na Conexao com o Banco. " + ex);
				}
				// Here the exception is logged in both branches, including when the connection was
				// obtained.
				Logger.getLogger("global").log(Level.SEVERE, null, ex);
				transacao = null;
				removidos = 0L;
			}
		} else {
			try {
				removidos = new Delete().getDelete(transacao.getConexao(), obj);
			} catch (Exception ex) {
				transacao = transacao.terminarTransacaoPorErro();
				GerenciaMensagem.setMensagem("Falha na transacao." + ex);
				Logger.getLogger("global").log(Level.SEVERE, null, ex);
			}
		}
		return removidos;
	}

	/**
	 * Returns false if creating or starting the transaction throws SQLException, leaving the field
	 * null. Otherwise it returns what transacaoAtiva reports.
	 */
	public boolean iniciaTransacao() {
		try {
			transacao = new Transacao(AcessaIBMDB2.controleConexao());
			transacao.iniciaTransacao();
		} catch (SQLException ex) {
			GerenciaMensagem.setMensagem("Erro ao iniciar transacao." + ex);
			transacao = null;
			Logger.getLogger("global").log(Level.SEVERE, null, ex);
			return false;
		}

		return transacao.transacaoAtiva();
	}

	/**
	 * Returns false when no transaction is open, so a second call after a successful one returns
	 * false.
	 */
	public boolean finalizaTransacao() {
		boolean retorno = false;
		if (transacao != null) {
			transacao.finalizaTransacao();
			transacao = null;
			retorno = true;
		}
		return retorno;
	}

	/**
	 * With no open transaction, a short-lived Transacao supplies the connection and is attached to
	 * the returned Resultado. The field is then cleared, so this object does not stay in
	 * transaction mode.
	 */
	public Resultado selecionar(Object obj, String criterio) {
		Resultado rs = null;
		if (transacao == null) {
			try {
				transacao = new Transacao(AcessaIBMDB2.controleConexao());
				rs = new Select().getSelect(transacao.getConexao(), obj, criterio);
				rs.setTransacao(transacao);
				transacao = null;
			} catch (Exception ex) {
				// On failure its connection goes back and the field is cleared as well, so a failed
				// read never leaves the object looking like it has an open transaction.
				finalizaTransacao();
				rs = null;
				GerenciaMensagem.setMensagem("Erro na Conexao com o Banco.");
				Logger.getLogger("global").log(Level.SEVERE, null, ex);
			}

		} else {
			// Inside a transaction, only SQLException is caught; the result carries the shared
			// transaction.
			try {
				rs = new Select().getSelect(transacao.getConexao(), obj, criterio);
				rs.setTransacao(transacao);
			} catch (SQLException ex) {
				transacao = transacao.terminarTransacaoPorErro();
				GerenciaMensagem.setMensagem("Falha na transacao." + ex);
				Logger.getLogger("global").log(Level.SEVERE, null, ex);
			}
		}
		return rs;
	}

	/**
	 * Same flow as the criteria overload, but runs the given SQL text; every failure path returns
	 * null.
	 */
	public Resultado selecionar(String sql) {
		Resultado rs = null;
		if (transacao == null) {
			try {
				transacao = new Transacao(AcessaIBMDB2.controleConexao());
				rs = new Select().getSelect(transacao.getConexao(), sql);
				rs.setTransacao(transacao);
				transacao = null;
			} catch (Exception ex) {
				finalizaTransacao();
				GerenciaMensagem.setMensagem("Erro na Conexao com o Banco.");
				Logger.getLogger("global").log(Level.SEVERE, null, ex);
				return null;
			}
		} else {
			try {
				rs = new Select().getSelect(transacao.getConexao(), sql);
				rs.setTransacao(transacao);
			} catch (SQLException ex) {
				transacao = transacao.terminarTransacaoPorErro();
				GerenciaMensagem.setMensagem("Falha na transacao." + ex);
				Logger.getLogger("global").log(Level.SEVERE, null, ex);
				rs = null;
			}
		}

		return rs;
	}

	/**
	 * Returns the count from getInstrucaoSQL. Traced cases: the pool yields null, so the result
	 * stays -1; an exception outside a transaction gives 0; a failure inside a transaction leaves
	 * -1.
	 */
	public long sql(String sql) {
		long linhasAfetadas = -1;
		if (transacao == null) {
			conn = null;
			try {
				conn = AcessaIBMDB2.controleConexao().getConnection();
				if (conn != null) {
					linhasAfetadas = new InstrucaoSQL().getInstrucaoSQL(conn, sql);
					AcessaIBMDB2.controleConexao().free(conn);
				}
			} catch (Exception ex) {
				if (conn != null) {
					AcessaIBMDB2.controleConexao().free(conn);
					GerenciaMensagem.setMensagem("Erro ao executar sql. " + ex);
				} else {
					GerenciaMensagem.setMensagem("Erro na conexao com o Banco. " + ex);
				}
				linhasAfetadas = 0;
				transacao = null;
				Logger.getLogger("global").log(Level.SEVERE, null, ex);
			}
		} else {
			try {
				linhasAfetadas = new InstrucaoSQL().getInstrucaoSQL(transacao.getConexao(), sql);
			} catch (SQLException ex) {
				transacao = transacao.terminarTransacaoPorErro();
				GerenciaMensagem.setMensagem("Falha na transacao." + ex);
				Logger.getLogger("global").log(Level.SEVERE, null, ex);
			}
		}
		return linhasAfetadas;
	}

	/**
	 * Borrows a pooled connection for the caller, who then owns it, and also stores it in the conn
	 * field. devolveConexao frees it back to the same pool. Returns null if getConnection throws
	 * SQLException.
	 */
	public Connection getConexao() {
		conn = null;
		try {
			conn = AcessaIBMDB2.controleConexao().getConnection();
		} catch (SQLException ex) {
			GerenciaMensagem.setMensagem("Erro ao efeturar conexao com o banco." + ex);
			Logger.getLogger("global").log(Level.SEVERE, null, ex);
			conn = null;
		}
		return conn;
	}

	/**
	 * The parameter shadows the conn field, so the field is left unchanged. A null argument is
	 * skipped and still reports true; false only when free throws.
	 */
	public boolean devolveConexao(Connection conn) {
		try {
			if (conn != null) {
				AcessaIBMDB2.controleConexao().free(conn);
			}
			return true;
		} catch (Exception ex) {
			GerenciaMensagem.setMensagem("Erro ao efeturar conexao com o banco." + ex);
			Logger.getLogger("global").log(Level.SEVERE, null, ex);
			return false;
		}
	}

}
