package unnamed;

/**
 * A query to time, with the description written before it in the results.
 */
public class Query {

    private final String description;
    private final String query;

    public Query(String description, String query) {
        this.description = description;
        this.query = query;
    }

    public String getDescription() {
        return description;
    }

    public String getQuery() {
        return query;
    }
}
