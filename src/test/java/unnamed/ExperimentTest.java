/*
 * Tests check the experiment classes against the local PostgreSQL server by loading a schema
 * script with setupDatabase, running generated query forms over a dbconsent connection and
 * comparing the rows they return. The rows helper reads each result into a set of eight-column
 * rows, so row order and duplicate rows never affect a comparison. assertQueryForms takes the
 * unmodified query's rows as the reference and derives the expected rows of every other form from
 * them. Tests that create files or directories remove them in finally blocks, so a failed
 * assertion still cleans up.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Runs against the dbconsent database of the local server, which each test loads anew. The test
 * schemas hold five customers who consent to everything but customer 2 to C_CUSTKEY, customer 3
 * to C_NAME and customer 4 to C_COMMENT.
 */
class ExperimentTest {

    private final InternalExperiment internal = new InternalExperiment(new PostgresqlConnect());
    private final ExternalExperiment external = new ExternalExperiment(new PostgresqlConnect());

    private static String resource(String name) throws Exception {
        // The resource URL is turned into a file system path because setupDatabase and runQueries
        // take script paths as strings.
        return Paths.get(ExperimentTest.class.getResource("/" + name).toURI()).toString();
    }

    // The first eight columns of each row the query returns.
    private static Set<List<Object>> rows(Experiment experiment, String query) throws Exception {
        // The result set is read fully inside the try block, before the connection is closed.
        try (Connection connection = experiment.postgresqlConnect.connectDB("dbconsent")) {
            ResultSet result = experiment.execQuery(connection, query);
            // A set makes the comparison ignore row order, and identical rows collapse into one.
            Set<List<Object>> rows = new HashSet<>();
            while (result.next()) {
                List<Object> row = new ArrayList<>();
                // JDBC columns are numbered from 1, so this reads columns 1 to 8 and needs the
                // query to return at least eight.
                for (int i = 1; i <= 8; i++) {
                    row.add(result.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    private static void assertQueryForms(Experiment experiment, String hippocratic, String... consentToAll) throws Exception {
        Map<Object, List<Object>> customers = new HashMap<>();
        // Rows are keyed by their first column, the customer key.
        for (List<Object> row : rows(experiment, experiment.unmodifiedQuery())) {
            customers.put(row.get(0), row);
        }
        // The keys must come back from getObject as Integer values to equal Set.of(1, 2, 3, 4, 5).
        assertEquals(Set.of(1, 2, 3, 4, 5), customers.keySet());
        // Index 1 is C_NAME and index 7 is C_COMMENT. Customer 3 keeps its row with the name
        // nulled, customer 4 keeps its row with the comment nulled, and customer 2, who withholds
        // the key, drops out. That leaves four expected rows.
        List<Object> withoutName = new ArrayList<>(customers.get(3));
        withoutName.set(1, null);
        List<Object> withoutComment = new ArrayList<>(customers.get(4));
        withoutComment.set(7, null);
        assertEquals(Set.of(customers.get(1), withoutName, withoutComment, customers.get(5)), rows(experiment, hippocratic));
        // Forms that need consent to every column keep only customers 1 and 5. The query text is
        // the failure message, which shows which form differs.
        for (String query : consentToAll) {
            assertEquals(Set.of(customers.get(1), customers.get(5)), rows(experiment, query), query);
        }
    }

    @Test
    void runQueriesWritesElevenPlanningAndExecutionTimes() throws Exception {
        Path results = Paths.get("/home/dbconsent/experiments/runqueries_test.txt");
        ArrayList<Query> queries = new ArrayList<>();
        queries.add(new Query("Running unmodified SQL query", "SELECT * FROM CUSTOMER;"));
        try {
            internal.runQueries(resource("internal.sql"), "EXPLAIN ANALYSE SELECT * FROM CUSTOMER;", queries, "runqueries_test");
            List<String> lines = Files.readAllLines(results);
            // runQueries is expected to write the description, the query text and the two lines of
            // Results.toString, which makes four lines.
            assertEquals(4, lines.size(), lines.toString());
            assertEquals(List.of("Running unmodified SQL query", "SELECT * FROM CUSTOMER;"), lines.subList(0, 2));
            assertTrue(lines.get(2).startsWith("Planning Time: ["), lines.get(2));
            assertTrue(lines.get(3).startsWith("Execution Time: ["), lines.get(3));
            for (String line : lines.subList(2, 4)) {
                // Arrays.toString separates values with ", " inside brackets, so splitting that
                // span gives one string per timed run.
                String[] times = line.substring(line.indexOf('[') + 1, line.indexOf(']')).split(", ");
                assertEquals(11, times.length, line);
                for (String time : times) {
                    assertTrue(Float.parseFloat(time) > 0, line);
                }
            }
        } finally {
            Files.deleteIfExists(results);
        }
    }

    @Test
    void internalQueryFormsKeepWhatCustomersConsentTo() throws Exception {
        internal.setupDatabase(resource("internal.sql"));
        assertQueryForms(internal, internal.hippocraticInternalPrivacyAwareQuery(),
                internal.dbconsentInternalPrivacyAwareQueryBruteForce(),
                internal.dbconsentInternalPrivacyAwareQueryOldBruteForce(),
                internal.dbconsentOptimisedInternalPrivacyAwareQuery());
    }

    @Test
    void externalQueryFormsKeepWhatCustomersConsentTo() throws Exception {
        external.setupDatabase(resource("external.sql"));
        assertQueryForms(external, external.hippocraticExternalPrivacyAwareQuery(),
                external.dbconsentExternalPrivacyAwareQueryBruteForce(),
                external.dbconsentExternalPrivacyAwareQueryOldBruteForce(),
                external.dbconsentOptimisedExternalPrivacyAwareQuery(),
                external.dbconsentExternalPrivacyAwareQueryEsotericExists(),
                external.dbconsentExternalPrivacyAwareQueryEsotericNotExistsUnion());
    }

    @Test
    void checkQuerySameResultsComparesColumnsValuesAndRows() throws Exception {
        internal.setupDatabase(resource("internal.sql"));
        String names = "SELECT C_CUSTKEY, C_NAME FROM CUSTOMER ORDER BY C_CUSTKEY";
        try (Connection connection = internal.postgresqlConnect.connectDB("dbconsent")) {
            // The four calls cover identical queries, a missing column, a changed value for
            // customer 5 only, and a missing row, in that order.
            assertTrue(internal.checkQuerySameResults(connection, names, names));
            assertFalse(internal.checkQuerySameResults(connection, names, "SELECT C_CUSTKEY FROM CUSTOMER ORDER BY C_CUSTKEY"));
            assertFalse(internal.checkQuerySameResults(connection, names,
                    "SELECT C_CUSTKEY, CASE WHEN C_CUSTKEY = 5 THEN 'Someone' ELSE C_NAME END FROM CUSTOMER ORDER BY C_CUSTKEY"));
            assertFalse(internal.checkQuerySameResults(connection,
                    "SELECT C_CUSTKEY, C_NAME FROM CUSTOMER WHERE C_CUSTKEY < 5 ORDER BY C_CUSTKEY", names));
        }
    }

    @Test
    void tpchDataWritesSchemasTheExperimentsLoad() throws Exception {
        Path data = Paths.get("/home/dbconsent/tpch-data");
        // The test is skipped when the directory already exists, so the rm -rf in the finally
        // block only removes data that the script created here.
        assumeFalse(Files.exists(data), "schema files are there already");
        try {
            // A non-zero exit code from the generator script fails the test before any schema is
            // loaded.
            assertEquals(0, new ProcessBuilder("./tpch-data.sh", "2").inheritIO().start().waitFor());
            // With density 100 every customer consents to every column.
            internal.density = 100;
            internal.setupDatabase(data + "/customer5million/internal100/schema_internal.sql");
            assertEquals(10, rows(internal, internal.dbconsentOptimisedInternalPrivacyAwareQuery()).size());
            external.density = 100;
            external.setupDatabase(data + "/customer5million/schema_external.sql");
            assertEquals(10, rows(external, external.dbconsentExternalPrivacyAwareQueryOldBruteForce()).size());
            // Lower densities can only withhold rows, so each density may return at most the ten
            // rows seen at density 100.
            for (int density : new int[] {90, 50, 10, 1}) {
                external.density = density;
                assertTrue(rows(external, external.dbconsentOptimisedExternalPrivacyAwareQuery()).size() <= 10);
            }
        } finally {
            new ProcessBuilder("rm", "-rf", data.toString()).start().waitFor();
        }
    }
}
