-- The leaderboard server's databases, tables and client user, as QuizState uses them.
-- Load it into MariaDB or MySQL as an administrator: mysql < src/main/sql/leaderboard.sql
CREATE DATABASE IF NOT EXISTS quiz_messages;
CREATE TABLE IF NOT EXISTS quiz_messages.MESSAGES (
    MESSAGE_NAME VARCHAR(64) PRIMARY KEY,
    VALUE VARCHAR(255)
);
-- a new value starts a new challenge on every client
INSERT IGNORE INTO quiz_messages.MESSAGES (MESSAGE_NAME, VALUE) VALUES ('challenge', '1');

CREATE DATABASE IF NOT EXISTS quiz_players;
CREATE TABLE IF NOT EXISTS quiz_players.PLAYERS (
    USERID VARCHAR(64) PRIMARY KEY,
    APPSIGN VARCHAR(255),
    PACKNAME VARCHAR(255)
);

CREATE DATABASE IF NOT EXISTS quiz_leaderboard;
CREATE TABLE IF NOT EXISTS quiz_leaderboard.LEADER_BOARDS2 (
    UserID VARCHAR(64) PRIMARY KEY,
    UserName VARCHAR(64),
    Score BIGINT,
    HS_HASH TEXT,
    BAN VARCHAR(64)
);

CREATE USER IF NOT EXISTS 'quiz_client'@'%';
GRANT SELECT ON quiz_messages.MESSAGES TO 'quiz_client'@'%';
GRANT INSERT ON quiz_players.PLAYERS TO 'quiz_client'@'%';
GRANT SELECT, INSERT, UPDATE ON quiz_leaderboard.LEADER_BOARDS2 TO 'quiz_client'@'%';
