-- The tests' own user, which reads and removes the rows that the tests write.
CREATE USER IF NOT EXISTS 'quiz_test'@'%';
GRANT SELECT, INSERT, DELETE ON quiz_players.PLAYERS TO 'quiz_test'@'%';
GRANT SELECT, INSERT, DELETE ON quiz_leaderboard.LEADER_BOARDS2 TO 'quiz_test'@'%';
