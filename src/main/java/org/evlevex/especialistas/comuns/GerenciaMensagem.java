package org.evlevex.especialistas.comuns;

/**
 * Keeps the last message, so that a caller can read why a call failed.
 */
public class GerenciaMensagem {

	private static String mensagem;

	public static void setMensagem(String mensagem) {
		GerenciaMensagem.mensagem = mensagem;
	}

	public static String getMensagem() {
		return mensagem;
	}
}
