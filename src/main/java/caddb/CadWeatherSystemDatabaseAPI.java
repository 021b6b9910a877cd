/*
 * Wraps one JDBC connection and turns each database operation into a fixed parameterised SQL
 * statement. Each insert method passes its arguments, in column order, to insert, which prepares
 * the statement through prepare and reports either the row count or the database's error text as a
 * string. Each select method goes through select, which returns a live result set, or null when
 * the query fails, for the caller to read. The connection is either supplied by the caller or
 * opened once by the constructor from caddb.properties, and every statement shares it.
 */
package caddb;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Database layer of the weather-alert system: system users for the message queue side and the
 * cities, users, subscriptions, weather and alerts for the CEP side.
 */
public class CadWeatherSystemDatabaseAPI {

    /**
     * Stays null when the constructor could not open it, and checkDatabaseConnection then reports
     * the database as not reachable.
     */
    private Connection connection;

    /**
     * Uses the given connection; with null, opens its own from caddb.properties.
     */
    public CadWeatherSystemDatabaseAPI(Connection connection) {
        this.connection = connection;
        // A supplied connection is used as it is, even if it is already closed; only a null
        // argument leads to reading the url, user and password keys.
        if (connection != null) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = CadWeatherSystemDatabaseAPI.class.getResourceAsStream("/caddb.properties")) {
            settings.load(in);
            this.connection = DriverManager.getConnection(settings.getProperty("url"),
                    settings.getProperty("user"), settings.getProperty("password"));
        } catch (IOException | SQLException e) {
            // On a failed load or connect the error is only printed and the field keeps its null
            // value.
            e.printStackTrace();
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public String checkDatabaseConnection() {
        try {
            // The argument is a timeout in seconds; isValid returns false for a closed connection,
            // so that case is reported like a null one.
            if (connection != null && connection.isValid(5)) {
                return "Database reachable";
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "Database not reachable";
    }

    // ---------- System users ----------

    public String insert_SystemUser(String userName, String passwort, String description) {
        return insert("INSERT INTO User (userName, passwort, description) VALUES (?, ?, ?)",
                userName, passwort, description);
    }

    public ResultSet selectSystemUserAll() {
        // insert_SystemUser leaves E_Mail out while insertUser fills it, so this filter keeps
        // system users apart from CEP users in the shared User table.
        return select("SELECT userName, passwort, description FROM User WHERE E_Mail IS NULL");
    }

    // ---------- CEP inserts ----------

    public String insertDefaultWeather(int weatherID, String main, String description, String icon) {
        return insert("INSERT INTO DefaultWeather (WeatherID, main, description, icon) VALUES (?, ?, ?, ?)",
                weatherID, main, description, icon);
    }

    public String insertCity(int zipCode, String cityName, double latitude, double longitude, int cityID) {
        return insert("INSERT INTO City (ZipCode, cityName, latitude, longitude, cityID) VALUES (?, ?, ?, ?, ?)",
                zipCode, cityName, latitude, longitude, cityID);
    }

    public String insertUser(String eMail, String userName, String passwort, int zipCode) {
        return insert("INSERT INTO User (E_Mail, userName, passwort, ZipCode) VALUES (?, ?, ?, ?)",
                eMail, userName, passwort, zipCode);
    }

    public String insertSubcribe(String eMail, int zipCode) {
        return insert("INSERT INTO Subscribe (E_Mail, ZipCode) VALUES (?, ?)", eMail, zipCode);
    }

    public String insertWeather(Timestamp timestamp, int zipCode, int weatherID, double temperature,
                                double feelsLike, double temperatureMin, double temperatureMax,
                                double pressure, double humidity, double visibility, String windDirection,
                                double windSpeed, double windGust, String description, double rain,
                                double snow, Timestamp sunrise, Timestamp sunset) {
        // The eighteen placeholders are bound by position, so the argument list must stay in the
        // same order as the column list.
        return insert("INSERT INTO Weather (Timestamp, ZipCode, WeatherID, temperature, feelsLike,"
                        + " temperatureMin, temperatureMax, pressure, humidity, visibility, windDirection,"
                        + " windSpeed, windGust, description, rain, snow, sunrise, sunset)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                timestamp, zipCode, weatherID, temperature, feelsLike, temperatureMin, temperatureMax,
                pressure, humidity, visibility, windDirection, windSpeed, windGust, description, rain,
                snow, sunrise, sunset);
    }

    public String insertAlert(int zipCode, Timestamp timestamp, String title, String code, String message) {
        return insert("INSERT INTO Alert (ZipCode, Timestamp, title, code, message) VALUES (?, ?, ?, ?, ?)",
                zipCode, timestamp, title, code, message);
    }

    // ---------- CEP selects ----------

    public ResultSet selectCityByZipCode(int zipCode) {
        return select("SELECT * FROM City WHERE ZipCode = ?", zipCode);
    }

    public ResultSet selectUserByMail(String eMail) {
        return select("SELECT * FROM User WHERE E_Mail = ?", eMail);
    }

    public ResultSet selectSubscribeByUser(String eMail) {
        return select("SELECT * FROM Subscribe WHERE E_Mail = ?", eMail);
    }

    // The rows of the same calendar day as the given time.
    public ResultSet selectWeatherByCityAndDay(int zipCode, Timestamp day) {
        // DATE() drops the time of day on both sides, so a row matches whatever its hour, as long
        // as the day is the same.
        return select("SELECT * FROM Weather WHERE ZipCode = ? AND DATE(Timestamp) = DATE(?)", zipCode, day);
    }

    public ResultSet selectWeatherByCityAndTimePeriod(int zipCode, Timestamp from, Timestamp to) {
        // BETWEEN includes both ends, so rows stamped exactly at from or at to are returned.
        return select("SELECT * FROM Weather WHERE ZipCode = ? AND Timestamp BETWEEN ? AND ?", zipCode, from, to);
    }

    // ---------- Helpers ----------

    // Returns the number of rows inserted, or the database's message when it refuses the insert.
    private String insert(String sql, Object... values) {
        try (PreparedStatement statement = prepare(sql, values)) {
            // executeUpdate gives the affected row count, so a single-row insert yields "1 row(s)
            // inserted", the text the tests compare against.
            return statement.executeUpdate() + " row(s) inserted";
        } catch (SQLException e) {
            e.printStackTrace();
            // Errors come back as text in the same return value, such as a duplicate-key or
            // foreign-key message, so callers tell failure from success only by the text.
            return e.getMessage();
        }
    }

    // The statement stays open, so the returned result set can still be read.
    private ResultSet select(String sql, Object... values) {
        try {
            return prepare(sql, values).executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
            // Callers must check for null before reading rows.
            return null;
        }
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters are numbered from 1, so value i fills placeholder i + 1; setObject
            // binds each boxed int, double, String or Timestamp by its runtime type.
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }
}
