/*
 * Static connection settings for every IBMDB2. On its first call, controleConexao turns them into
 * one shared ControleConexao, and later calls return that same pool. The setters matter only
 * before that first call, because the pool keeps the URL, user, password and sizes it was built
 * with.
 */
package org.evlevex.construtor.sql.acoes.DB2;

import org.evlevex.construtor.sql.sqldinamico.ControleConexao;

/**
 * Settings shared by every IBMDB2. The pool is built from them once, on first use.
 */
public class AcessaIBMDB2 {

	private static String ip = "localhost", porta = "50000", banco, usuario, senha;
	private static int inicial = 1, maximo = 10;
	private static boolean espera = true;
	private static ControleConexao controle;

	public static void setIp(String ip) {
		AcessaIBMDB2.ip = ip;
	}

	public static void setPorta(String porta) {
		AcessaIBMDB2.porta = porta;
	}

	public static void setBanco(String banco) {
		AcessaIBMDB2.banco = banco;
	}

	public static void setUsuario(String usuario) {
		AcessaIBMDB2.usuario = usuario;
	}

	public static void setSenha(String senha) {
		AcessaIBMDB2.senha = senha;
	}

	public static void setInicial(int inicial) {
		AcessaIBMDB2.inicial = inicial;
	}

	public static void setMaximo(int maximo) {
		AcessaIBMDB2.maximo = maximo;
	}

	public static void setEspera(boolean espera) {
		AcessaIBMDB2.espera = espera;
	}

	/**
	 * Synchronized so that two threads making the first call at once cannot build two pools.
	 */
	public static synchronized ControleConexao controleConexao() {
		if (controle == null) {
			controle = new ControleConexao("jdbc:db2://" + ip + ":" + porta + "/" + banco, usuario, senha, inicial,
					maximo, espera);
		}
		return controle;
	}
}
