package unnamed;

import java.util.Arrays;

/**
 * The planning and execution times, in milliseconds, of the timed runs of one query.
 */
public class Results {

    private final float[] planning;
    private final float[] execution;

    public Results(float[] planning, float[] execution) {
        this.planning = planning;
        this.execution = execution;
    }

    // Used as a printf format by runQueries, so it holds no '%'.
    @Override
    public String toString() {
        return "Planning Time: " + Arrays.toString(planning) + "\nExecution Time: " + Arrays.toString(execution) + "\n";
    }
}
