/*
 * Builds four query strings for the internal privacy setup: the plain select first, then three
 * strings from inherited builder methods. It then passes that one list to the inherited runQueries
 * for each of four table sizes. Each call also gets a schema file, an EXPLAIN ANALYSE statement
 * and a result label built from density and size.
 */
package unnamed;

import java.util.ArrayList;

public class InternalExperiment extends Experiment {

    public InternalExperiment(PostgresqlConnect psqlconnect) {
        super(psqlconnect);
    }

    @Override
    public void runExperiment(int density) {
        this.density = density; // record density for saving results
        ArrayList<Query> queries = new ArrayList<>();

        // 1. Original SQL Query
        String unmodifiedSql = "SELECT * FROM CUSTOMER;";
        queries.add(new Query("Running unmodified SQL query", unmodifiedSql));

        // 2. Hippocratic internal Query
        String internalPrivacyAwareQuery = hippocraticInternalPrivacyAwareQuery();
        queries.add(new Query("Running Hippocratic Privacy Aware Internal Query", internalPrivacyAwareQuery));

        // 3. DBconsent Internal Hippocratic query (Brute Force)
        String ourInternalPrivacyAwareQuery = dbconsentInternalPrivacyAwareQueryBruteForce();
        queries.add(new Query("Running Our Brute Force Privacy Aware Internal Query", ourInternalPrivacyAwareQuery));

        // Our internal optimised Hippocratic query
        String ourOptimisedInternalPrivacyAwareQuery = dbconsentOptimisedInternalPrivacyAwareQuery();
        queries.add(new Query("Running Our Optimised Privacy Aware Internal Query ", ourOptimisedInternalPrivacyAwareQuery));

        // Loop through the various sizes of CUSTOMER table
        int experimentSizes[] = {1, 5, 10, 15};
        for (int i : experimentSizes) {
            // Unlike the external run, the schema path contains the density, so density 50 and
            // size 5 load customer5million/internal50/schema_internal.sql.
            String pathToSchema = "/home/dbconsent/tpch-data/customer" + i + "million/internal" + density + "/schema_internal.sql";
            System.out.println("\nFor " + i + " million rows");
            // The same inputs give the label hippocratic/internal_density50_5million, so each pair
            // of density and size gets its own label.
            runQueries(pathToSchema, "EXPLAIN ANALYSE SELECT * FROM CUSTOMER;", queries, "hippocratic/internal_density" + density + "_" + i + "million");
        }
    }

}
