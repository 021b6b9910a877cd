/*
 * Runs the API against a real database and checks its results in two ways. The job tests capture
 * what a job prints to the console and look for expected lines and counts. The other tests call
 * the API directly and check the returned status strings for a successful insert, a refused insert
 * and a closed connection.
 */
import caddb.CadWeatherSystemDatabaseAPI;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the jobs of test.java against the database that schema.sql creates, and the API's error paths.
 */
public class CadWeatherSystemJobsTest {

    // Runs a job and returns what it printed to System.out.
    private static String printed(Runnable job) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush sends each println to the buffer at once; restoring System.out in finally
        // keeps a failing job from leaving output redirected for later tests.
        System.setOut(new PrintStream(out, true));
        try {
            job.run();
        } finally {
            System.setOut(original);
        }
        return out.toString();
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty pieces, so a match at the very end still counts:
        // splitting "aXbX" on "X" gives three pieces, hence two matches. The part is read as a
        // regular expression.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void mainInsertsSelectsAndDeletesCepData() {
        String out = printed(() -> test.main(new String[0]));
        assertTrue(out, out.contains("CityName: TestCity"));
        assertTrue(out, out.contains("UserPW: test"));
        assertTrue(out, out.contains("ZipCode of jane.roe@mail.example: 111111"));
        // The leading newline and space keep this count from also matching inside "PeriodWeather
        // Timestamp / WeatherID:"; the day query must give one row and the period query two.
        assertEquals(out, 1, count(out, "\n Weather Timestamp / WeatherID:"));
        assertEquals(out, 2, count(out, "PeriodWeather Timestamp / WeatherID:"));
        for (String delete : new String[] {"Weather: 2", "Alert: 1", "Subscribe: 1", "User: 1", "City: 1"}) {
            assertTrue(out, out.contains("Delete " + delete));
        }
    }

    @Test
    public void connectionCheckReportsReachableDatabase() {
        String out = printed(test::testDatabaseConnectionApiCalls);
        assertTrue(out, out.contains("RabbitMQ Connection: Database reachable"));
    }

    @Test
    public void systemUserIsInsertedListedAndDeleted() {
        String out = printed(test::testRabbitMQApiCalls);
        assertTrue(out, out.contains("RabbitMQ: 1 row(s) inserted"));
        assertTrue(out, out.contains("SystemUser: TestUser"));
        assertTrue(out, out.contains("Delete SystemUser: 1"));
    }

    @Test
    public void refusedInsertReturnsTheDatabaseMessage() throws SQLException {
        // A null connection makes the API open its own from caddb.properties.
        CadWeatherSystemDatabaseAPI api = new CadWeatherSystemDatabaseAPI(null);
        try {
            assertEquals("1 row(s) inserted", api.insertCity(222222, "TwiceCity", 1.0, 2.0, 3));
            // Inserting the same key again makes the database refuse the row, and insert returns
            // its error text instead of a row count.
            assertTrue(api.insertCity(222222, "TwiceCity", 1.0, 2.0, 3).contains("Duplicate entry"));
            // A user for a city that does not exist breaks the reference to City.
            assertTrue(api.insertUser("nobody@mail.example", "Nobody", "pw", 333333).contains("foreign key"));
        } finally {
            // Removes the city even after a failed assertion, so the first insert can succeed on
            // the next run.
            try (Statement statement = api.getConnection().createStatement()) {
                statement.executeUpdate("DELETE FROM City WHERE ZipCode = 222222");
            }
        }
    }

    @Test
    public void closedConnectionIsNotReachable() throws SQLException {
        Connection connection = new CadWeatherSystemDatabaseAPI(null).getConnection();
        connection.close();
        // The closed connection is not null, so the second API keeps it, and isValid reports it as
        // unusable.
        assertEquals("Database not reachable", new CadWeatherSystemDatabaseAPI(connection).checkDatabaseConnection());
    }
}
