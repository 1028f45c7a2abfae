/*
 * Builds and times SQL queries over a customer table whose per-column consent choices live either
 * in extra columns of that table or in separate per-column choice tables. runQueries drives a run:
 * it clears the cache, recreates the database from a schema file, warms it up, then for each Query
 * calls timeQuery and writes the description, SQL and timing text to a file and to stdout.
 * timeQuery runs EXPLAIN ANALYZE eleven times, clearing the cache and pausing before each run, and
 * reads planning and execution times from the JSON plan. The query builders read the shared fields
 * tableName, tableKey and density, so the density in place when a builder is called decides which
 * choice columns or tables its SQL names.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Experiment {
	/**
	 * tableName and tableKey feed only the builders that go through externalExists; the other
	 * builders write CUSTOMER and C_CUSTKEY directly.
	 */
	protected String tableName = "customer";
	protected String tableKey = "C_CUSTKEY";
	/**
	 * Appended to choice names, so with 50 the builders name columns like C_NAME_CHOICE_50 and
	 * tables like CUSTOMER_C_NAME_50.
	 */
	protected int density = 50;
	protected List<String> columns;
	protected PostgresqlConnect postgresqlConnect;

	/**
	 * Only the connection helper is stored; each method that needs a database opens its own
	 * connection from it. The column list is filled with the eight customer columns in table
	 * order.
	 */
	public Experiment(PostgresqlConnect psqlconnect) {
		postgresqlConnect = psqlconnect;
		columns = new ArrayList<String>();
		columns.add("C_CUSTKEY");
		columns.add("C_NAME");
		columns.add("C_ADDRESS");
		columns.add("C_NATIONKEY");
		columns.add("C_PHONE");
		columns.add("C_ACCTBAL");
		columns.add("C_MKTSEGMENT");
		columns.add("C_COMMENT");
	}

	protected ResultSet execQuery(Connection conn, String query) throws SQLException {
		return conn.createStatement().executeQuery(query);
	}

	/**
	 * Rows are compared in the order each query returns them, so the same rows in a different
	 * order count as different unless both queries sort. Objects.equals makes two SQL NULLs equal.
	 * If query1 gives 3 rows and query2 gives 4, the loop ends after row 3 and the final next()
	 * finds row 4, so the result is false.
	 */
	protected boolean checkQuerySameResults(Connection conn, String query1, String query2) throws SQLException {
		ResultSet results1 = conn.createStatement().executeQuery(query1);
		ResultSet results2 = conn.createStatement().executeQuery(query2);
		if (results1.getMetaData().getColumnCount() != results2.getMetaData().getColumnCount()) {
			return false;
		}
		while (results1.next()) {
			if (!results2.next()) {
				return false;
			}
			// JDBC columns are numbered from 1, hence the loop runs from 1 to the column count
			// inclusive.
			for (int i = 1; i < results1.getMetaData().getColumnCount() + 1; i++) {
				if (!Objects.equals(results1.getObject(i), results2.getObject(i))) {
					return false;
				}
			}
		}
		// if there's another row in results2, return false, otherwise return true
		return !results2.next();
	}

	protected void execUpdate(Connection conn, String query) throws SQLException {
		conn.createStatement().executeUpdate(query);
	}

	protected void execShellCommand(String command) throws InterruptedException, IOException {
		// The command is split on whitespace, so arguments containing spaces are split apart. Stdout
		// is read to the end before waiting for the process, and stderr goes to this program's own.
		Process p = new ProcessBuilder(command.split("\\s+")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Output is collected and printed in one piece after the process closes its stdout.
		StringBuffer output = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line = "";
		while ((line = reader.readLine()) != null) {
			output.append(line + "\n");
		}
		System.out.println(output.toString());
		p.waitFor();
	}

	// wrapper that swallows the checked exceptions of execShellCommand
	protected void clearPostgresCache() {
		try {
			this.execShellCommand("sudo /home/dbconsent/code/clearpostgrescache.sh");
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected Results timeQuery(String query) {
		// Eleven timed runs. A run that throws gets NaN in both arrays at its index.
		float[] planning = new float[11];
		float[] execution = new float[11];
		for (int i = 0; i < planning.length; i++) {
			try {
				// The cache is cleared before each of the eleven runs so that every run starts
				// from the same cold state.
				clearPostgresCache();
				// pause 2 seconds after clearing the cache
				Thread.sleep(2000);
				// A fresh connection per run, closed by try-with-resources before the next cache
				// clear.
				try (Connection connection = postgresqlConnect.connectDB("dbconsent")) {
					// EXPLAIN ANALYZE executes the query and returns one row with one text column
					// holding a JSON array of one plan object; PostgreSQL reports Planning Time
					// and Execution Time in milliseconds.
					ResultSet result = execQuery(connection, "EXPLAIN (ANALYZE TRUE, FORMAT JSON) " + query);
					result.next();
					JSONArray outerArray = new JSONArray(result.getString(1));
					JSONObject outerObject = outerArray.getJSONObject(0);
					planning[i] = outerObject.getFloat("Planning Time");
					execution[i] = outerObject.getFloat("Execution Time");
				}
			} catch (InterruptedException | ConnectException | SQLException e) {
				// NaN keeps a failed run apart from a genuine 0 ms run in the Results arrays.
				planning[i] = execution[i] = Float.NaN;
				e.printStackTrace();
			}
		}
		return new Results(planning, execution);
	}

	protected void setupDatabase(String pathToSchema) throws SQLException, IOException, InterruptedException {
		// The drop and create go through the base connection, not one to the target database,
		// because PostgreSQL refuses to drop the database a session is connected to.
		try (Connection baseConnection = this.postgresqlConnect.connect()) {
			this.execUpdate(baseConnection, "DROP DATABASE IF EXISTS DBCONSENT;");
			this.execUpdate(baseConnection, "CREATE DATABASE DBCONSENT;");
		}
		// The schema file is loaded by psql as a child process; since execShellCommand splits on
		// whitespace, the path must contain no spaces.
		execShellCommand("psql -U" + PostgresqlConnect.getUsername() + " -d dbconsent -f " + pathToSchema);
	}

	/**
	 * Runs the query five times on one connection, then clears the cache so later timed runs do
	 * not start from pages loaded here.
	 */
	protected void warmUpDatabase(String query) {
		try (Connection connection = postgresqlConnect.connectDB("dbconsent")) {
			for (int i = 0; i < 5; i++) {
				execQuery(connection, query);
			}
			// Closed before the cache script runs; the close from try-with-resources afterwards is
			// a no-op on an already closed JDBC connection.
			connection.close();
			clearPostgresCache();
		} catch (ConnectException | SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: cache clear and pause, fresh database, warm-up, then each query. Any listed
	 * exception ends the whole run, skipping the remaining queries, and the writer is closed only
	 * when the loop finishes.
	 */
	protected void runQueries(String pathToSchema, String warmupQuery, ArrayList<Query> queries, String experimentName) {
		try {
			clearPostgresCache();
			Thread.sleep(2000);
			this.setupDatabase(pathToSchema);
			System.out.println("Warming Up Database");
			this.warmUpDatabase(warmupQuery);
			// This PrintWriter constructor creates the file or truncates an existing one, so
			// rerunning an experiment name overwrites its earlier results.
			PrintWriter writer = new PrintWriter("/home/dbconsent/experiments/" + experimentName + ".txt", "UTF-8");
			for (Query query : queries) {
				String queryDescription = query.getDescription();
				String theQuery = query.getQuery();
				System.out.println(queryDescription);
				writer.println(queryDescription);
				System.out.println(theQuery);
				writer.println(theQuery);
				String results = timeQuery(theQuery).toString();
				writer.printf(results);
				System.out.println(results);
				// Clears again after each query even though timeQuery also clears before each of
				// its runs.
				clearPostgresCache();
			}
			writer.close();
		} catch (ConnectException | SQLException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Package-private hook; subclasses decide what the density argument controls.
	 */
	abstract void runExperiment(int density);

	// SHARED QUERY COMPONENTS BELOW
	public String externalExistsBody(String tableName, String columnName, String keyName, int density,
			String condition) {
		// The choice table name is table_column_density, e.g.
		// ("customer","C_NAME","C_CUSTKEY",50,"= 0") gives "SELECT C_CUSTKEY FROM
		// customer_C_NAME_50 WHERE customer.C_CUSTKEY = customer_C_NAME_50.C_CUSTKEY AND
		// customer_C_NAME_50.C_NAME_choice = 0". It refers to the outer table by name, so it is
		// valid only as a subquery inside a query whose FROM has that table; unquoted identifiers
		// are case-folded by PostgreSQL, so customer and CUSTOMER match.
		String choiceTableName = tableName + "_" + columnName + "_" + density;
		return "SELECT " + keyName + " FROM " + choiceTableName + " WHERE " + tableName + "." + keyName + " = "
				+ choiceTableName + "." + keyName + " AND " + choiceTableName + "." + columnName + "_choice "
				+ condition;
	}

	public String externalExists(String tableName, String columnName, String keyName, int density, String condition) {
		// Turns the correlated subquery into a predicate that is true when at least one matching
		// choice row exists.
		return "EXISTS (" + externalExistsBody(tableName, columnName, keyName, density, condition) + ")";
	}

	public String caseStatement(String condition, String columnName) {
		// Hides a value by returning NULL rather than dropping the row, so the result keeps one
		// row per customer that passes the WHERE clause.
		return "(CASE WHEN " + condition + " THEN " + columnName + " ELSE null END)";
	}

	public String internalCondition(String columnName, int density, String condition) {
		// No separator is added before the condition: ("C_NAME", 50, "=1") gives
		// "C_NAME_CHOICE_50=1", a column on the customer table itself.
		return columnName + "_CHOICE_" + density + condition;
	}

	/**
	 * Joins table names with commas in the set's iteration order, e.g. {a, b} may give "a,b"; the
	 * set must be non-empty, because substring(0, -1) on the empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	public String crossProduct(Set<String> tables) {
		String crossProduct = "";
		for (String table : tables) {
			crossProduct += table + ",";
		}
		return crossProduct.substring(0, crossProduct.length() - 1);
	}

	// Returns the where clause given the columnChoice and a boolean for whether the negation is specified or not.
	public String externalUnionWhereClause(String columnChoice, boolean negation) {
		// Uses the density field, not a parameter: ("C_NAME", false) at density 50 gives
		// "CUSTOMER_C_NAME_50.C_CUSTKEY = CUSTOMER.C_CUSTKEY AND
		// CUSTOMER_C_NAME_50.C_NAME_CHOICE=0".
		String op = negation ? "!=" : "=";
		return "CUSTOMER_" + columnChoice + "_" + density + ".C_CUSTKEY = CUSTOMER.C_CUSTKEY AND CUSTOMER_" + columnChoice + "_" + density + "." + columnChoice + "_CHOICE" + op + "0";
	}

	// Returns the select query for this columnChoice
	public String externalUnionSelect(String columnChoice) {
		// Passes false, so the branch selects customers that have a zero choice for this column.
		// The EXCEPT against SELECT * FROM CUSTOMER lines up only while CUSTOMER has exactly these
		// eight columns in this order.
		return "(SELECT CUSTOMER.C_CUSTKEY, CUSTOMER.C_NAME, CUSTOMER.C_ADDRESS, CUSTOMER.C_NATIONKEY, CUSTOMER.C_PHONE, CUSTOMER.C_ACCTBAL, CUSTOMER.C_MKTSEGMENT, CUSTOMER.C_COMMENT \nFROM CUSTOMER, CUSTOMER_" + columnChoice + "_" + density + " \nWHERE \n" + externalUnionWhereClause(columnChoice, false) + ") \n";
	}

	//returns a string containing only the SELECT * FROM CUSTOMER query
	public String unmodifiedQuery() {
		return "SELECT * FROM CUSTOMER;";
	}

	// privacy aware query in the style of Hippocratic Databases: each column is wrapped in a CASE on its consent condition
	public String hippocraticInternalPrivacyAwareQuery() {
		// Each column is guarded by its own choice column, e.g. "(CASE WHEN C_NAME_CHOICE_50=1
		// THEN C_NAME ELSE null END)", and the WHERE keeps only customers whose key choice is 1.
		// The "C_COMMENT\n" argument just puts a newline before ELSE.
		return "SELECT \n" + caseStatement(internalCondition("C_CUSTKEY", density, "=1"), "C_CUSTKEY") + ",\n" +
				caseStatement(internalCondition("C_NAME", density, "=1"), "C_NAME") + ",\n" +
				caseStatement(internalCondition("C_ADDRESS", density, "=1"), "C_ADDRESS") + ",\n" +
				caseStatement(internalCondition("C_NATIONKEY", density, "=1"), "C_NATIONKEY") + ",\n" +
				caseStatement(internalCondition("C_PHONE", density, "=1"), "C_PHONE") + ",\n" +
				caseStatement(internalCondition("C_ACCTBAL", density, "=1"), "C_ACCTBAL") + ",\n" +
				caseStatement(internalCondition("C_MKTSEGMENT", density, "=1"), "C_MKTSEGMENT") + ",\n" +
				caseStatement(internalCondition("C_COMMENT", density, "=1"), "C_COMMENT\n") +
				"FROM CUSTOMER WHERE \n" +
				internalCondition("C_CUSTKEY", density, "=1") + ";";
	}

	public String dbconsentInternalPrivacyAwareQueryOldBruteForce() {
		// All customers minus those with a zero in any choice column. EXCEPT and UNION remove
		// duplicate rows, so the result has distinct rows, and a NULL choice never matches "=0",
		// so such rows stay.
		return "SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER \n" +
				"EXCEPT \n" +
				"(\n" +
				"(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER WHERE \n C_CUSTKEY_CHOICE_" + density + "=0) \n" +
				"UNION" + "(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER WHERE \n C_NAME_CHOICE_" + density + "=0) \n" +
				"UNION" + "(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER WHERE \n C_ADDRESS_CHOICE_" + density + "=0) \n" +
				"UNION" + "(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER WHERE \n C_NATIONKEY_CHOICE_" + density + "=0) \n" +
				"UNION" + "(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER WHERE \n C_PHONE_CHOICE_" + density + "=0) \n" +
				"UNION" + "(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER WHERE \n C_ACCTBAL_CHOICE_" + density + "=0) \n" +
				"UNION" + "(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER WHERE \n C_MKTSEGMENT_CHOICE_" + density + "=0) \n" +
				"UNION" + "(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER WHERE \n C_COMMENT_CHOICE_" + density + "=0) \n" +
				");";
	}

	// naive approach, just look at whether it exists with 0 for the condition
	public String dbconsentInternalPrivacyAwareQueryBruteForce() {
		// Each NOT EXISTS is correlated on C_CUSTKEY, so a customer is dropped if any row sharing
		// its key has a zero for that column.
		return "SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER c1 \n" +
				"WHERE\n" +
				"NOT EXISTS(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER c2 WHERE \n C_CUSTKEY_CHOICE_" + density + "=0 AND c1.C_CUSTKEY=c2.C_CUSTKEY) AND \n" +
				"NOT EXISTS(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER c2 WHERE\n C_NAME_CHOICE_" + density + "=0 AND c1.C_CUSTKEY=c2.C_CUSTKEY) AND \n" +
				"NOT EXISTS(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER c2 WHERE \n C_ADDRESS_CHOICE_" + density + "=0 AND c1.C_CUSTKEY=c2.C_CUSTKEY) AND \n" +
				"NOT EXISTS(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER c2 WHERE \n C_NATIONKEY_CHOICE_" + density + "=0 AND c1.C_CUSTKEY=c2.C_CUSTKEY) AND \n" +
				"NOT EXISTS(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER c2 WHERE \n C_PHONE_CHOICE_" + density + "=0 AND c1.C_CUSTKEY=c2.C_CUSTKEY) AND \n" +
				"NOT EXISTS(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER c2 WHERE \n C_ACCTBAL_CHOICE_" + density + "=0 AND c1.C_CUSTKEY=c2.C_CUSTKEY) AND \n" +
				"NOT EXISTS(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER c2 WHERE \n C_MKTSEGMENT_CHOICE_" + density + "=0 AND c1.C_CUSTKEY=c2.C_CUSTKEY) AND \n" +
				"NOT EXISTS(SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER c2 WHERE \n C_COMMENT_CHOICE_" + density + "=0 AND c1.C_CUSTKEY=c2.C_CUSTKEY);";
	}

	// naively just give a where clause containing the entries of all the column choices and only take
	// the tuples that have a non-zero choice for each of these
	public String dbconsentOptimisedInternalPrivacyAwareQuery() {
		// A row whose choice column is NULL fails "!=0" and is dropped. The NOT EXISTS form in
		// dbconsentInternalPrivacyAwareQueryBruteForce keeps such a row, so the two can return
		// different rows.
		return "SELECT C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT FROM CUSTOMER \n" +
				"WHERE \n" +
				internalCondition("C_CUSTKEY", density, "!=0") + " AND \n" +
				internalCondition("C_NAME", density, "!=0") + " AND \n" +
				internalCondition("C_ADDRESS", density, "!=0") + " AND \n" +
				internalCondition("C_NATIONKEY", density, "!=0") + " AND \n" +
				internalCondition("C_PHONE", density, "!=0") + " AND \n" +
				internalCondition("C_ACCTBAL", density, "!=0") + " AND \n" +
				internalCondition("C_MKTSEGMENT", density, "!=0") + " AND \n" +
				internalCondition("C_COMMENT", density, "!=0") + ";";
	}

	/**
	 * A customer with no row in a choice table gets NULL for that column, since EXISTS is false.
	 * The WHERE condition "= 1" with a space means the same as "=1".
	 */
	public String hippocraticExternalPrivacyAwareQuery() {
		return "SELECT \n" + caseStatement(externalExists(tableName, "C_CUSTKEY", tableKey, density, "=1"), "C_CUSTKEY") + ",\n" +
				caseStatement(externalExists(tableName, "C_NAME", tableKey, density, "=1"), "C_NAME") + ",\n" +
				caseStatement(externalExists(tableName, "C_ADDRESS", tableKey, density, "=1"), "C_ADDRESS") + ",\n" +
				caseStatement(externalExists(tableName, "C_NATIONKEY", tableKey, density, "=1"), "C_NATIONKEY") + ",\n" +
				caseStatement(externalExists(tableName, "C_PHONE", tableKey, density, "=1"), "C_PHONE") + ",\n" +
				caseStatement(externalExists(tableName, "C_ACCTBAL", tableKey, density, "=1"), "C_ACCTBAL") + ",\n" +
				caseStatement(externalExists(tableName, "C_MKTSEGMENT", tableKey, density, "=1"), "C_MKTSEGMENT") + ",\n" +
				caseStatement(externalExists(tableName, "C_COMMENT", tableKey, density, "=1"), "C_COMMENT") + "\n" +
				"FROM CUSTOMER WHERE \n" +
				externalExists(tableName, "C_CUSTKEY", tableKey, density, "= 1") + ";";
	}

	/**
	 * Same EXCEPT-of-UNION shape as the internal version, with each branch joining CUSTOMER to one
	 * choice table via externalUnionSelect; a customer with no row in a choice table falls in no
	 * branch and stays.
	 */
	public String dbconsentExternalPrivacyAwareQueryOldBruteForce() {
		return "SELECT * FROM CUSTOMER \n" +
				"EXCEPT \n(\n" +
				externalUnionSelect("C_CUSTKEY") +
				"UNION" + externalUnionSelect("C_NAME") +
				"UNION" + externalUnionSelect("C_ADDRESS") +
				"UNION" + externalUnionSelect("C_NATIONKEY") +
				"UNION" + externalUnionSelect("C_PHONE") +
				"UNION" + externalUnionSelect("C_ACCTBAL") +
				"UNION" + externalUnionSelect("C_MKTSEGMENT") +
				"UNION" + externalUnionSelect("C_COMMENT") + ");";
	}

	public String dbconsentExternalPrivacyAwareQueryBruteForce() {
		// The NOT EXISTS pattern written out per choice table; a customer missing from a table
		// passes that test, as does one whose only choice rows are non-zero.
		return "SELECT * FROM CUSTOMER\n" +
				"WHERE\n" +
				"NOT EXISTS(\n" +
				"\tSELECT * FROM CUSTOMER_C_CUSTKEY_" + density + " WHERE\n" +
				"\tCUSTOMER_C_CUSTKEY_" + density + ".C_CUSTKEY = CUSTOMER.C_CUSTKEY AND CUSTOMER_C_CUSTKEY_" + density + ".C_CUSTKEY_CHOICE=0\n" +
				") \n" +
				"AND\n" +
				"NOT EXISTS (\n" +
				"\tSELECT * FROM CUSTOMER_C_NAME_" + density + " WHERE\n" +
				"\tCUSTOMER_C_NAME_" + density + ".C_CUSTKEY = CUSTOMER.C_CUSTKEY AND CUSTOMER_C_NAME_" + density + ".C_NAME_CHOICE=0\n" +
				")\n" +
				"AND\n" +
				"NOT EXISTS (\n" +
				"\tSELECT * FROM CUSTOMER_C_ADDRESS_" + density + " WHERE\n" +
				"\tCUSTOMER_C_ADDRESS_" + density + ".C_CUSTKEY = CUSTOMER.C_CUSTKEY AND CUSTOMER_C_ADDRESS_" + density + ".C_ADDRESS_CHOICE=0\n" +
				")\n" +
				"AND\n" +
				"NOT EXISTS (\n" +
				"\tSELECT * FROM CUSTOMER_C_NATIONKEY_" + density + " WHERE\n" +
				"\tCUSTOMER_C_NATIONKEY_" + density + ".C_CUSTKEY = CUSTOMER.C_CUSTKEY AND CUSTOMER_C_NATIONKEY_" + density + ".C_NATIONKEY_CHOICE=0\n" +
				")\n" +
				"AND\n" +
				"NOT EXISTS (\n" +
				"\tSELECT * FROM CUSTOMER_C_PHONE_" + density + " WHERE\n" +
				"\tCUSTOMER_C_PHONE_" + density + ".C_CUSTKEY = CUSTOMER.C_CUSTKEY AND CUSTOMER_C_PHONE_" + density + ".C_PHONE_CHOICE=0\n" +
				")\n" +
				"AND\n" +
				"NOT EXISTS (\n" +
				"\tSELECT * FROM CUSTOMER_C_ACCTBAL_" + density + " WHERE\n" +
				"\tCUSTOMER_C_ACCTBAL_" + density + ".C_CUSTKEY = CUSTOMER.C_CUSTKEY AND CUSTOMER_C_ACCTBAL_" + density + ".C_ACCTBAL_CHOICE=0\n" +
				")\n" +
				"AND\n" +
				"NOT EXISTS (\n" +
				"\tSELECT * FROM CUSTOMER_C_MKTSEGMENT_" + density + " WHERE\n" +
				"\tCUSTOMER_C_MKTSEGMENT_" + density + ".C_CUSTKEY = CUSTOMER.C_CUSTKEY AND CUSTOMER_C_MKTSEGMENT_" + density + ".C_MKTSEGMENT_CHOICE=0\n" +
				")\n" +
				"AND\n" +
				"NOT EXISTS (\n" +
				"\tSELECT * FROM CUSTOMER_C_COMMENT_" + density + " WHERE\n" +
				"\tCUSTOMER_C_COMMENT_" + density + ".C_CUSTKEY = CUSTOMER.C_CUSTKEY AND CUSTOMER_C_COMMENT_" + density + ".C_COMMENT_CHOICE=0\n" +
				");";
	}

	public String leftOuterJoin(String columnName) {
		// For "C_NAME" at density 50 this gives "LEFT OUTER JOIN CUSTOMER_C_NAME_50 ON
		// CUSTOMER_C_NAME_50.C_CUSTKEY = CUSTOMER.C_CUSTKEY".
		return "LEFT OUTER JOIN CUSTOMER_" + columnName + "_" + density + " ON CUSTOMER_" + columnName + "_" + density + ".C_CUSTKEY = CUSTOMER.C_CUSTKEY";
	}

	public String dbconsentOptimisedExternalPrivacyAwareQuery() {
		// CUSTOMER.C_CUSTKEY is qualified because every joined choice table also has C_CUSTKEY;
		// the other names are unqualified and must stay unique across the joined tables. A
		// customer missing from any choice table gets NULL from the outer join, fails "!=0" and is
		// dropped, unlike the NOT EXISTS forms. Two choice rows for one customer in a table would
		// repeat that customer in the output.
		return "SELECT CUSTOMER.C_CUSTKEY, C_NAME, C_ADDRESS, C_NATIONKEY, C_PHONE, C_ACCTBAL, C_MKTSEGMENT, C_COMMENT \n" +
				"FROM \n" +
				"CUSTOMER \n" +
				leftOuterJoin("C_CUSTKEY") + " \n" +
				leftOuterJoin("C_NAME") + " \n" +
				leftOuterJoin("C_ADDRESS") + " \n" +
				leftOuterJoin("C_NATIONKEY") + " \n" +
				leftOuterJoin("C_PHONE") + " \n" +
				leftOuterJoin("C_ACCTBAL") + " \n" +
				leftOuterJoin("C_MKTSEGMENT") + " \n" +
				leftOuterJoin("C_COMMENT") + " \n" +
				"WHERE \n" +
				"C_CUSTKEY_CHOICE!=0 AND \n" +
				"C_NAME_CHOICE!=0 AND \n" +
				"C_ADDRESS_CHOICE!=0 AND \n" +
				"C_NATIONKEY_CHOICE!=0 AND \n" +
				"C_PHONE_CHOICE!=0 AND \n" +
				"C_ACCTBAL_CHOICE!=0 AND \n" +
				"C_MKTSEGMENT_CHOICE!=0 AND \n" +
				"C_COMMENT_CHOICE!=0;";
	}

	// keep the rows for which a non-zero choice exists for every column
	public String dbconsentExternalPrivacyAwareQueryEsotericExists() {
		// Each EXISTS asks for at least one non-zero choice row, so a customer missing from any
		// choice table is dropped, while one holding both a zero and a non-zero row in a table
		// passes.
		return "SELECT * FROM CUSTOMER \n" +
				"WHERE \n" +
				externalExists(tableName, "C_CUSTKEY", tableKey, density, "!= 0") + " AND \n" +
				externalExists(tableName, "C_NAME", tableKey, density, "!= 0") + " AND \n" +
				externalExists(tableName, "C_ADDRESS", tableKey, density, "!= 0") + " AND \n" +
				externalExists(tableName, "C_NATIONKEY", tableKey, density, "!= 0") + " AND \n" +
				externalExists(tableName, "C_PHONE", tableKey, density, "!= 0") + " AND \n" +
				externalExists(tableName, "C_ACCTBAL", tableKey, density, "!= 0") + " AND \n" +
				externalExists(tableName, "C_MKTSEGMENT", tableKey, density, "!= 0") + " AND \n" +
				externalExists(tableName, "C_COMMENT", tableKey, density, "!= 0") + ";";
	}

	// keep the rows for which no column has a zero choice, using a single NOT EXISTS over a union
	public String dbconsentExternalPrivacyAwareQueryEsotericNotExistsUnion() {
		// Every branch selects only tableKey, so the UNION is column-compatible; one NOT EXISTS
		// over all eight correlated branches keeps a customer when no table has a zero row for it,
		// including when it has no rows at all.
		return "SELECT * FROM CUSTOMER \n" +
				"WHERE NOT EXISTS \n((" +
				externalExistsBody(tableName, "C_CUSTKEY", tableKey, density, "= 0") + ") UNION \n(" +
				externalExistsBody(tableName, "C_NAME", tableKey, density, "= 0") + ") UNION \n(" +
				externalExistsBody(tableName, "C_ADDRESS", tableKey, density, "= 0") + ") UNION \n(" +
				externalExistsBody(tableName, "C_NATIONKEY", tableKey, density, "= 0") + ") UNION \n(" +
				externalExistsBody(tableName, "C_PHONE", tableKey, density, "= 0") + ") UNION \n(" +
				externalExistsBody(tableName, "C_ACCTBAL", tableKey, density, "= 0") + ") UNION \n(" +
				externalExistsBody(tableName, "C_MKTSEGMENT", tableKey, density, "= 0") + ") UNION \n(" +
				externalExistsBody(tableName, "C_COMMENT", tableKey, density, "= 0") + ")\n" +
				");";
	}
}
