package unnamed;

/**
 * Each experiment represents a test scenario to run, that represents a particular privacy setup (eg. internal/external)
 * and allows running all relevant queries for the experiment
 */
public class Main {

    public static void main(String[] args) {
        // Create the Postgres Connection
        PostgresqlConnect connect = new PostgresqlConnect();
        // Create an instance of each experiment then run it

        // Internal Experiment
        int[] densities = {100, 90, 50, 10, 1};
        // Every internal density runs before any external one, and all experiments share the one
        // connection.
        for (int density : densities) {
            System.out.println("Using Density " + density);
            // A new experiment object is created for each density.
            Experiment internal = new InternalExperiment(connect);
            internal.runExperiment(density);
        }

        // External Experiment
        int[] externalDensities = {100, 90, 50, 10, 1};
        for (int externalDensity : externalDensities) {
           System.out.println("Using Density " + externalDensity);
            Experiment experiment = new ExternalExperiment(connect);
            experiment.runExperiment(externalDensity);
        }
    }
}
