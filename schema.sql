-- Database of the weather-alert system. Safe to load again on an existing database.
CREATE DATABASE IF NOT EXISTS caddb;
USE caddb;

CREATE TABLE IF NOT EXISTS City (
    ZipCode   INT          NOT NULL PRIMARY KEY,
    cityName  VARCHAR(100) NOT NULL,
    latitude  DOUBLE,
    longitude DOUBLE,
    cityID    INT
);

-- Both kinds of user: a system user has no E_Mail and no ZipCode.
CREATE TABLE IF NOT EXISTS User (
    UserID      INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
    E_Mail      VARCHAR(255) UNIQUE,
    userName    VARCHAR(100) NOT NULL,
    passwort    VARCHAR(255) NOT NULL,
    description VARCHAR(255),
    ZipCode     INT,
    FOREIGN KEY (ZipCode) REFERENCES City (ZipCode)
);

CREATE TABLE IF NOT EXISTS Subscribe (
    E_Mail  VARCHAR(255) NOT NULL,
    ZipCode INT          NOT NULL,
    PRIMARY KEY (E_Mail, ZipCode),
    FOREIGN KEY (ZipCode) REFERENCES City (ZipCode)
);

CREATE TABLE IF NOT EXISTS DefaultWeather (
    WeatherID   INT          NOT NULL PRIMARY KEY,
    main        VARCHAR(100),
    description VARCHAR(255),
    icon        VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS Weather (
    Timestamp      DATETIME NOT NULL,
    ZipCode        INT      NOT NULL,
    WeatherID      INT      NOT NULL,
    temperature    DOUBLE,
    feelsLike      DOUBLE,
    temperatureMin DOUBLE,
    temperatureMax DOUBLE,
    pressure       DOUBLE,
    humidity       DOUBLE,
    visibility     DOUBLE,
    windDirection  VARCHAR(50),
    windSpeed      DOUBLE,
    windGust       DOUBLE,
    description    VARCHAR(255),
    rain           DOUBLE,
    snow           DOUBLE,
    sunrise        DATETIME,
    sunset         DATETIME,
    PRIMARY KEY (ZipCode, Timestamp),
    FOREIGN KEY (ZipCode) REFERENCES City (ZipCode),
    FOREIGN KEY (WeatherID) REFERENCES DefaultWeather (WeatherID)
);

CREATE TABLE IF NOT EXISTS Alert (
    AlertID   INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ZipCode   INT          NOT NULL,
    Timestamp DATETIME     NOT NULL,
    title     VARCHAR(255),
    code      VARCHAR(100),
    message   TEXT,
    FOREIGN KEY (ZipCode) REFERENCES City (ZipCode)
);
