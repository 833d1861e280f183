/*
 * Creates a Produto table, inserts two products, lists the rows whose id is at least the first new
 * id, and deletes the second product, printing each result. The table's name and columns match the
 * Produto class and its fields, and each object is passed straight to the dao.
 */
import org.evlevex.construtor.sql.acoes.DB2.IBMDB2;
import org.evlevex.construtor.sql.sqldinamico.Resultado;

/**
 * A caller of the library, run against stubs/servidor-db2 as the README says.
 */
public class Exemplo {

	public static void main(String[] args) throws Exception {
		IBMDB2 dao = new IBMDB2("localhost", "50000", "\"teste;create=true\":securityMechanism=3;", "usuario", "senha");
		System.out.println("sql: " + dao.sql(
				"CREATE TABLE Produto (id BIGINT GENERATED ALWAYS AS IDENTITY, nome VARCHAR(40), preco DECIMAL(9, 2))"));
		Produto cafe = new Produto("cafe", 12.5), pao = new Produto("pao", 0.8);
		// Storing the returned id on the object is what lets remover(pao) find its row later.
		cafe.id = dao.inserir(cafe);
		pao.id = dao.inserir(pao);
		System.out.println("inserir: " + cafe.id + ", " + pao.id);
		Resultado rs = dao.selecionar(new Produto(null, 0), "id >= " + cafe.id);
		while (rs.getResultSet().next()) {
			System.out.println("selecionar: " + rs.getResultSet().getLong("id") + " " + rs.getResultSet().getString("nome")
					+ " " + rs.getResultSet().getBigDecimal("preco"));
		}
		rs.fechar();
		System.out.println("remover: " + dao.remover(pao));
	}
}

class Produto {
	long id;
	String nome;
	double preco;

	Produto(String nome, double preco) {
		this.nome = nome;
		this.preco = preco;
	}
}
