/*
 * Builds four query strings for the external privacy setup: the plain select first, then three
 * strings from inherited builder methods. It then passes that one list to the inherited runQueries
 * once for each of four table sizes, together with a schema file path, an EXPLAIN ANALYSE
 * statement and a result label built from density and size.
 */
package unnamed;

import java.util.ArrayList;

public class ExternalExperiment extends Experiment {

    public ExternalExperiment(PostgresqlConnect psqlconnect) {
        super(psqlconnect);
    }

    @Override
    public void runExperiment(int density) {
        this.density = density; // record density for saving results
        ArrayList<Query> queries = new ArrayList<>();

        // 1. Original SQL Query
        String unmodifiedSql = "SELECT * FROM CUSTOMER;";
        queries.add(new Query("Running unmodified SQL query", unmodifiedSql));

        // 2. external Hippocratic external Query
        String externalPrivacyAwareQuery = hippocraticExternalPrivacyAwareQuery();
        queries.add(new Query("Running Hippocratic Privacy Aware External Query", externalPrivacyAwareQuery));

        // 3. DBconsent external Hippocratic Query (Brute Force)
        String ourExternalPrivacyAwareQuery = dbconsentExternalPrivacyAwareQueryBruteForce();
        queries.add(new Query("Running Our Privacy Aware External Query", ourExternalPrivacyAwareQuery));

        // Our external Hippocratic query optimised
        String ourOptimisedExternalPrivacyAwareQuery = dbconsentOptimisedExternalPrivacyAwareQuery();
        queries.add(new Query("Running our Optimised Privacy Aware External Query", ourOptimisedExternalPrivacyAwareQuery));

        // Loop through the various sizes of CUSTOMER table for external
        int experimentSizes[] = {1, 5, 10, 15};
        // The query list is built once and reused for every size. The schema path here does not
        // contain the density, so every density run loads the same external schema for a given
        // size.
        for (int i : experimentSizes) {
            String pathToSchema = "/home/dbconsent/tpch-data/customer" + i + "million/schema_external.sql";
            System.out.println("\nFor " + i + " million rows");
            // For density 50 and size 5 the label is hippocratic/external_density50_5million.
            runQueries(pathToSchema, "EXPLAIN ANALYSE SELECT * FROM CUSTOMER;", queries, "hippocratic/external_density" + density + "_" + i + "million");
        }
    }
}
