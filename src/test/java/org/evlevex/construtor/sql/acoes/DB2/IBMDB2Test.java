/*
 * Starts a Derby network server on a free port and builds one IBMDB2 on it with one initial
 * connection. It then creates the Pessoa table, which all tests share, so counts and names must
 * not depend on test order. The tests check ids, affected-row counts, commit and rollback, and the
 * messages left in GerenciaMensagem. They also check that no call keeps a connection, using
 * assertPoolLivre after the calls that could leak one.
 */
package org.evlevex.construtor.sql.acoes.DB2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.derby.drda.NetworkServerControl;
import org.evlevex.construtor.sql.sqldinamico.Resultado;
import org.evlevex.especialistas.comuns.GerenciaMensagem;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs IBMDB2 against Derby's network server, the DB2 stand-in, with a pool of at most 2
 * connections and no waiting.
 */
public class IBMDB2Test {

	public static class Pessoa {
		long id;
		String nome;

		Pessoa(String nome) {
			this.nome = nome;
		}
	}

	static String porta;
	static IBMDB2 dao;

	@BeforeClass
	public static void iniciaServidor() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed so that Derby can bind
		// that port.
		try (ServerSocket livre = new ServerSocket(0)) {
			porta = "" + livre.getLocalPort();
		}
		NetworkServerControl servidor = new NetworkServerControl(InetAddress.getByName("localhost"),
				Integer.parseInt(porta));
		servidor.start(null);
		// start returns before the server listens, so ping is retried every 200 ms. The 51st
		// failure, after about 10 s, is rethrown.
		for (int i = 0;; i++) {
			try {
				servidor.ping();
				break;
			} catch (Exception ex) {
				if (i == 50) {
					throw ex;
				}
				Thread.sleep(200);
			}
		}
		dao = new IBMDB2("localhost", porta, "\"memory:teste;create=true\":securityMechanism=3;", "usuario", "senha", 1,
				2, false);
		// A CREATE TABLE affects no rows, so sql returns 0.
		assertEquals(0, dao.sql("CREATE TABLE Pessoa (id BIGINT GENERATED ALWAYS AS IDENTITY, nome VARCHAR(40))"));
		// While the pool has one connection, lent out: one that fails to open frees no other.
		Connection c = dao.getConexao();
		// The driver is looked up by the lent connection's URL, so the very driver in use is
		// removed and then registered again.
		Driver jcc = DriverManager.getDriver(c.getMetaData().getURL());
		DriverManager.deregisterDriver(jcc);
		// The only pooled connection is lent, so sql must open a new one. That open fails while
		// the driver is gone, and the call returns 0 with the connection error message.
		assertEquals(0, dao.sql("VALUES 1"));
		DriverManager.registerDriver(jcc);
		assertTrue(GerenciaMensagem.getMensagem().startsWith("Erro na conexao com o Banco."));
		dao.devolveConexao(c);
	}

	/**
	 * Counts the rows and closes the Resultado, so the select's connection goes back to the pool.
	 */
	static int conta(Resultado rs) throws SQLException {
		int linhas = 0;
		while (rs.getResultSet().next()) {
			linhas++;
		}
		rs.fechar();
		return linhas;
	}

	static String nome(long id) throws SQLException {
		Resultado rs = dao.selecionar(new Pessoa(null), "id = " + id);
		// Gives null when no row has this id, which the rollback test relies on.
		String nome = rs.getResultSet().next() ? rs.getResultSet().getString("nome") : null;
		rs.fechar();
		return nome;
	}

	static void assertPoolLivre() {
		// With at most 2 connections and no waiting, b is null if any earlier call still holds a
		// connection.
		Connection a = dao.getConexao(), b = dao.getConexao();
		assertNotNull(a);
		assertNotNull(b);
		dao.devolveConexao(a);
		dao.devolveConexao(b);
	}

	@Test
	public void configuraOPool() throws Exception {
		Connection conn = dao.getConexao();
		// The connection URL must carry the test's port and the database given to IBMDB2.
		assertTrue(conn.getMetaData().getURL().contains(":" + porta + "/memory:teste;"));
		assertEquals("usuario", conn.getMetaData().getUserName());
		dao.devolveConexao(conn);
	}

	@Test
	public void inserirDevolveOIdGerado() throws Exception {
		long a = dao.inserir(new Pessoa("a")), b = dao.inserir(new Pessoa("b"));
		assertEquals("a", nome(a));
		assertEquals("b", nome(b));
	}

	@Test
	public void inserirSelectMaxDevolveOId() throws Exception {
		assertEquals("max", nome(dao.inserirSelectMax(new Pessoa("max"))));
	}

	@Test
	public void remover() {
		Pessoa p = new Pessoa("remover");
		p.id = dao.inserir(p);
		assertEquals(1, dao.remover(p));
		// The row is already gone, so the second delete affects 0 rows.
		assertEquals(0, dao.remover(p));
	}

	@Test
	public void selecionarPorCriterio() throws Exception {
		dao.inserir(new Pessoa("criterio"));
		dao.inserir(new Pessoa("criterio"));
		assertEquals(2, conta(dao.selecionar(new Pessoa(null), "nome = 'criterio'")));
		// An empty criterio selects the whole table. Rows from other tests make the count at least
		// 2 rather than exactly 2.
		assertTrue(conta(dao.selecionar(new Pessoa(null), "")) >= 2);
		assertPoolLivre();
	}

	@Test
	public void selecionarSql() throws Exception {
		long id = dao.inserir(new Pessoa("sql"));
		Resultado rs = dao.selecionar("SELECT nome FROM Pessoa WHERE id = " + id);
		assertTrue(rs.getResultSet().next());
		assertEquals("sql", rs.getResultSet().getString(1));
		rs.fechar();
	}

	@Test
	public void sqlDevolveAsLinhasAfetadas() {
		dao.inserir(new Pessoa("antes"));
		dao.inserir(new Pessoa("antes"));
		// The name changes to "depois", so only the two rows just inserted can match "antes".
		assertEquals(2, dao.sql("UPDATE Pessoa SET nome = 'depois' WHERE nome = 'antes'"));
	}

	@Test
	public void transacaoConfirmadaEChamadasSeguintesForaDela() throws Exception {
		assertTrue(dao.iniciaTransacao());
		long a = dao.inserir(new Pessoa("dentro"));
		Resultado rs = dao.selecionar(new Pessoa(null), "id = " + a);
		assertTrue(dao.finalizaTransacao());
		// Finishing clears the dao's transaction, so the calls that follow run outside it.
		assertNull(dao.transacao);
		// Closed after the transaction, its rows take back no connection lent since.
		Connection x = dao.getConexao(), y = dao.getConexao();
		rs.fechar();
		// Both connections are still lent, which shows that rs.fechar gave neither back.
		assertNull(dao.getConexao());
		dao.devolveConexao(x);
		dao.devolveConexao(y);
		// Runs with auto-commit restored. Both names being readable afterwards shows the
		// transaction's insert was committed.
		long b = dao.inserir(new Pessoa("fora"));
		assertEquals("dentro", nome(a));
		assertEquals("fora", nome(b));
	}

	@Test
	public void falhaNaTransacaoDesfazTudo() throws Exception {
		assertTrue(dao.iniciaTransacao());
		long id = dao.inserir(new Pessoa("desfeito"));
		// The missing table makes sql fail inside the transaction. It returns -1, rolls back and
		// ends the transaction, so the earlier insert is gone.
		assertEquals(-1, dao.sql("INSERT INTO Nada VALUES (1)"));
		assertTrue(GerenciaMensagem.getMensagem().startsWith("Falha na transacao."));
		assertNull(dao.transacao);
		assertNull(nome(id));
	}

	@Test
	public void emprestaEDevolveConexao() throws Exception {
		Connection conn = dao.getConexao();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("VALUES 1")) {
			assertTrue(rs.next());
		}
		assertTrue(dao.devolveConexao(conn));
		assertPoolLivre();
	}

	@Test
	public void erroForaDaTransacaoNaoPrendeConexao() {
		// Outside a transaction a failed sql returns 0, and failed selects return null. The last
		// line checks the exact text of the final message.
		assertEquals(0, dao.sql("UPDATE Nada SET x = 1"));
		assertTrue(GerenciaMensagem.getMensagem().startsWith("Erro ao executar sql."));
		assertNull(dao.selecionar("SELECT * FROM Nada"));
		assertNull(dao.selecionar(new Pessoa(null), "x = 1"));
		assertEquals("Erro na Conexao com o Banco.", GerenciaMensagem.getMensagem());
		// Every failed call above must have given its connection back.
		assertPoolLivre();
	}

	@Test
	public void poolCheioNaoRodaNada() {
		Connection a = dao.getConexao(), b = dao.getConexao();
		assertNotNull(b);
		// Both connections are lent and waiting is off, so sql and inserir get no connection and
		// return -1 without running.
		assertEquals(-1, dao.sql("UPDATE Pessoa SET nome = nome WHERE 1 = 0"));
		assertEquals(-1, dao.inserir(new Pessoa("cheio")));
		dao.devolveConexao(a);
		dao.devolveConexao(b);
	}
}
