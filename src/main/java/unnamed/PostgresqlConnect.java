package unnamed;

import java.net.ConnectException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens connections to the local PostgreSQL server as the dbconsent role, with the password
 * from the environment variable PGPASSWORD, the one psql reads too.
 */
public class PostgresqlConnect {

    private static final String USERNAME = "dbconsent";

    public static String getUsername() {
        return USERNAME;
    }

    // Connects to the server itself, through its postgres database.
    public Connection connect() throws ConnectException {
        return connectDB("postgres");
    }

    public Connection connectDB(String name) throws ConnectException {
        try {
            return DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + name, USERNAME, System.getenv("PGPASSWORD"));
        } catch (SQLException e) {
            ConnectException failure = new ConnectException("Cannot connect to database " + name + ": " + e.getMessage());
            failure.initCause(e);
            throw failure;
        }
    }
}
