/*
 * Manual test driver for CadWeatherSystemDatabaseAPI that prints what each call returns. main
 * builds one shared API object, runs testCEPApiCalls against it and then closes that object's
 * connection. testCEPApiCalls inserts a default weather, a city, a user, a subscription, two
 * weather rows and an alert, and prints the results of several selects. It then deletes those rows
 * again with plain SQL on the same connection, removing the default weather last. The other two
 * test methods each build their own API object, and nothing in this class calls them. Every
 * SQLException is printed and the run continues.
 */
import caddb.CadWeatherSystemDatabaseAPI;

import com.mysql.jdbc.Statement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class test  {


    /**
     * Shared instance that main assigns before calling testCEPApiCalls, which reads it; the other
     * test methods declare a local of the same name that hides this field.
     */
    static CadWeatherSystemDatabaseAPI testObj;

    public static void main(String[] args)  {
        testObj = new CadWeatherSystemDatabaseAPI(null);
        // Only the CEP round trip runs from main; the database-check and system-user tests stay
        // unused unless called here.
        testCEPApiCalls();
        // Closing the connection also closes the statements and result sets that were opened on it.
        try {
            testObj.getConnection().close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void testDatabaseConnectionApiCalls(){

        // test: checkDatabaseConnection()
        CadWeatherSystemDatabaseAPI testObj = new CadWeatherSystemDatabaseAPI(null);
        String testConnection = testObj.checkDatabaseConnection();
        System.out.print("RabbitMQ Connection: " + testConnection);

    }

    public static void testRabbitMQApiCalls(){

        // Declared outside the try blocks so the statement created in one try can be used by the
        // delete in the next.
        Statement statement = null;

        // Constructor
        CadWeatherSystemDatabaseAPI testObj = new CadWeatherSystemDatabaseAPI(null);

        // test: getConnection()
        Connection default_connection = testObj.getConnection();

        // test: insert_SystemUser()
        String tempInsertResult = testObj.insert_SystemUser("TestUser", "test123", "API Modul Test - Test User /n");
        System.out.print("RabbitMQ: " + tempInsertResult);

        // test selectSystemUserAll
        ResultSet rs = testObj.selectSystemUserAll();
        // Concatenating the ResultSet prints only the object's toString, not its rows; the loop
        // below reads the rows.
        System.out.print("RabbitMQ: " + rs);
        try {

            // Columns are read by name, so each row prints three lines: userName, passwort and
            // description.
            while (rs.next()) {

                String temp1 = rs.getString("userName");
                String temp2 = rs.getString("passwort");
                String temp3 = rs.getString("description");
                System.out.print("\n SystemUser: " + temp1);
                System.out.print("\n SystemUser: " + temp2);
                System.out.print("\n SystemUser: " + temp3);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


        // Remove the test data again so it is not left in the database.
        try {
            statement = (Statement) default_connection.createStatement();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        // Matches on the inserted user name, so every row named TestUser is removed, including any
        // that existed before this test.
        String mysql = "DELETE FROM User WHERE userName = 'TestUser'; ";
        try {
            // executeUpdate returns the number of rows affected, so printing 1 means exactly the
            // inserted user was found and removed.
            int delete = statement.executeUpdate(mysql);
            System.out.print("\n Delete SystemUser: " + delete);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void testCEPApiCalls(){

        Statement statement = null;

        // Taken from the shared instance, so it is the same connection that main closes at the
        // end.
        Connection default_connection = testObj.getConnection();
        System.out.print("\n \n --------------ISERT OPERATIONS-------------- \n");

        // test: insertDefaultWeather()
        String tempInsertResult;

        // Test-Data Insert


        tempInsertResult = testObj.insertDefaultWeather(99999, "TestWeatherID", "TestWeatherID", "Test");

        // The insertDefaultWeather result is overwritten here without being printed. Zip code
        // 111111 is the key that the user, weather, alert and delete steps below reuse.
        tempInsertResult = testObj.insertCity(111111, "TestCity", 11.11, 11.11, 11111);
        System.out.print("CEP: " + tempInsertResult + "\n");

        // This mail address is the key for the subscription, the select by user and two of the
        // deletes.
        tempInsertResult =testObj.insertUser("jane.roe@mail.example","Jane Roe", "test", 111111);
        System.out.print("CEP: " + tempInsertResult + "\n");

        tempInsertResult = testObj.insertSubcribe("jane.roe@mail.example", 111111);
        System.out.print("CEP: " + tempInsertResult + "\n");

        Timestamp tempTimestamp = new Timestamp(System.currentTimeMillis());
        // 1000*60*60*24 is 86,400,000 ms, one day, which still fits in an int, so the second
        // weather row is stamped exactly 24 hours after the first.
        Timestamp tempTimestamp2 = new Timestamp(System.currentTimeMillis() + (1000*60*60*24));
        // Uses zip 111111 and weather id 99999, the values inserted above as city and default
        // weather; the last two arguments are passed as null.
        tempInsertResult = testObj.insertWeather(tempTimestamp, 111111, 99999, 0.0, 0.0, 0.0,0.0, 0.0, 0.0,0.0,"East", 0.0, 0.0,"test", 0.0, 0.0, null, null);
        System.out.print("CEP: " + tempInsertResult + "\n");

        tempInsertResult = testObj.insertWeather(tempTimestamp2, 111111, 99999, 0.0, 0.0, 0.0,0.0, 0.0, 0.0,0.0,"East", 0.0, 0.0,"test", 0.0, 0.0, null, null);
        System.out.print("CEP: " + tempInsertResult + "\n");

        // A fresh timestamp for the alert, taken after both weather inserts.
        tempTimestamp = new Timestamp(System.currentTimeMillis());
        tempInsertResult = testObj.insertAlert(111111, tempTimestamp,"TestTitle", "TestCode","TestMessage");
        System.out.print("CEP: " + tempInsertResult + "\n");


        System.out.print("\n \n --------------SELECT OPERATIONS--------------");
        ResultSet rs;

        rs = testObj.selectCityByZipCode(111111);

        try {

            while (rs.next()) {

                String temp1 = rs.getString("cityName");
                System.out.print("\n CityName: " + temp1);
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

        rs = testObj.selectUserByMail("jane.roe@mail.example");

        try {

            while (rs.next()) {

                String temp1 = rs.getString("passwort");
                System.out.print("\n UserPW: " + temp1);
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }


        rs = testObj.selectSubscribeByUser("jane.roe@mail.example");

        try {

            while (rs.next()) {

                String temp1 = rs.getString("ZipCode");
                System.out.print("\n ZipCode of jane.roe@mail.example: " + temp1);
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Queries with a new current timestamp, then prints the Timestamp and WeatherID columns of
        // whatever rows come back.
        rs = testObj.selectWeatherByCityAndDay(111111, new Timestamp(System.currentTimeMillis()));

        try {

            while (rs.next()) {

                Timestamp temp1 = rs.getTimestamp("Timestamp");
                String temp2 = rs.getString("WeatherID");
                System.out.print("\n Weather Timestamp / WeatherID:  " + temp1 + " / " + temp2);
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }


        // Nun der selektion nach zeitraum.
        Timestamp tempFrom = null;
        Timestamp tempTo = null;
        // With now = T and first insert at T0 ≤ T, the window T−86,400,000 to T+86,400,000 holds
        // both T0 and T0+86,400,000, so both inserted rows lie strictly inside it.
        tempFrom = new Timestamp(System.currentTimeMillis() - (1000*60*60*24));
        tempTo = new Timestamp(System.currentTimeMillis() + (1000*60*60*24));

        rs = testObj.selectWeatherByCityAndTimePeriod(111111, tempFrom, tempTo);

        try {

            while (rs.next()) {

                Timestamp temp1 = rs.getTimestamp("Timestamp");
                String temp2 = rs.getString("WeatherID");
                System.out.print("\n PeriodWeather Timestamp / WeatherID: " + temp1 + " / " + temp2);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        System.out.print("\n \n --------------DELETE OPERATIONS--------------");

        try {
            // Each delete gets a newly created statement in the same variable; earlier ones are
            // not closed here.
            statement = (Statement) default_connection.createStatement();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        // Removes every weather row whose WeatherID is 99999, covering both rows inserted above
        // and any other city's rows with that id.
        String mysql = "DELETE FROM Weather WHERE WeatherID = '99999'; ";
        try {
            int delete = statement.executeUpdate(mysql);
            System.out.print("\n Delete Weather: " + delete);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            statement = (Statement) default_connection.createStatement();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        // Alerts are matched by zip code only, so any alert for 111111 is removed, not just the
        // one inserted above.
        mysql = "DELETE FROM Alert WHERE ZipCode = 111111; ";
        try {
            int delete = statement.executeUpdate(mysql);
            System.out.print("\n Delete Alert: " + delete);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            statement = (Statement) default_connection.createStatement();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        mysql = "DELETE FROM Subscribe WHERE E_Mail = 'jane.roe@mail.example'; ";
        try {
            int delete = statement.executeUpdate(mysql);
            System.out.print("\n Delete Subscribe: " + delete);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            statement = (Statement) default_connection.createStatement();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        // The user row is removed after its subscription, and both are matched by the same mail
        // address.
        mysql = "DELETE FROM User WHERE E_Mail = 'jane.roe@mail.example'; ";
        try {
            int delete = statement.executeUpdate(mysql);
            System.out.print("\n Delete User: " + delete);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            statement = (Statement) default_connection.createStatement();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        // The city goes only after the weather, alert, subscription and user rows that carry zip
        // 111111 have been deleted.
        mysql = "DELETE FROM City WHERE ZipCode = 111111; ";
        try {
            int delete = statement.executeUpdate(mysql);
            System.out.print("\n Delete City: " + delete);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The default weather row goes last, once no weather row points to it any more.
        try (PreparedStatement deleteDefaultWeather = default_connection.prepareStatement("DELETE FROM DefaultWeather WHERE WeatherID = ?")) {
            // Unlike the string-built deletes above, the id is bound as an int parameter, and
            // try-with-resources closes this statement when the block ends.
            deleteDefaultWeather.setInt(1, 99999);
            int delete = deleteDefaultWeather.executeUpdate();
            System.out.print("\n Delete DefaultWeather: " + delete);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
