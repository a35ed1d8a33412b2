-- Stand-in for the company server (stubs/): small seed data. Sign in as "kim" / "kim1234".
INSERT INTO Company VALUES (1, 'Sample Trading', 'SAMPLE_BIS', 'SAMPLE_OPER', 'D:\Files\Sample', '1', '0', '0');
INSERT INTO CompanyEnv VALUES (1, 4, '2'), (1, 5, '0');
INSERT INTO Department VALUES (10, 1, 'Management', NULL, 'Division', '20200101'),
  (11, 1, 'Sales', 10, 'Team', '20200101'), (12, 1, 'Development', 10, 'Team', '20210301');
INSERT INTO Employee VALUES
  (100, 1, 1, 10, 'lee', 'lee1234', CURRENT_DATE, '0', 'Lee Minjun', 'E100', 'lee@example.com', '010-1000-0100', 1, 'Director', '1001'),
  (101, 2, 1, 11, 'kim', 'kim1234', CURRENT_DATE, '0', 'Kim Seoyeon', 'E101', 'kim@example.com', '010-1000-0101', 2, 'Manager', '1001'),
  (102, 3, 1, 11, 'park', 'park1234', CURRENT_DATE, '1', 'Park Jiho', 'E102', 'park@example.com', '010-1000-0102', 3, 'Staff', '1001'),
  (103, 4, 1, 12, 'choi', 'choi1234', DATEADD('DAY', -200, CURRENT_DATE), '0', 'Choi Yuna', 'E103', 'choi@example.com', '010-1000-0103', 3, 'Staff', '1001');
INSERT INTO PasswordPolicy VALUES (1, 1, 6, 5, 10, 3, 0, 'admin@example.com', 90, 7);
INSERT INTO MobileSecurityPolicy VALUES (1, '1', '0', '1', 'N', NULL, '0', 'N', NULL), (2, '1', '1', '1', 'N', NULL, '0', 'N', NULL),
  (3, '1', '0', '0', 'N', NULL, '0', 'N', NULL), (4, '1', '0', '0', 'N', NULL, '0', 'N', NULL);
INSERT INTO ServerMessage VALUES ('LOGIN_FAILED', 'The ID or password is not correct.'),
  ('POLICY', 'A password has at least @LEN characters and is valid for @DAYS days.'),
  ('POLICY_MIXED', 'A password has at least @LEN characters, mixing letters and digits, and is valid for @DAYS days.'),
  ('PWD_OLD_WRONG', 'The current password is not correct.'), ('PWD_CONFIRM', 'The new password and its confirmation differ.'),
  ('PWD_SAME', 'The new password must differ from the current one.'), ('PWD_SHORT', 'The new password is too short.'),
  ('PWD_MIXED', 'The new password must mix letters and digits.'), ('PWD_CHANGED', 'The password has been changed.');
INSERT INTO Paper VALUES (1, 1, 1, 1, 1, 'Welcome', 'Welcome to the company feed.', 1, TIMESTAMP '2026-01-05 09:00:00'),
  (2, 1, 1, 0, 1, 'Sales meeting', 'Sales meeting on Friday at 10.', 2, TIMESTAMP '2026-01-06 14:30:00'),
  (3, 1, 1, 0, 0, 'Release', 'The new release is out.', 4, TIMESTAMP '2026-01-07 17:00:00');
INSERT INTO PaperReceiver VALUES (2, 3, NULL), (2, 1, TIMESTAMP '2026-01-06 15:00:00'), (3, 1, NULL), (3, 2, NULL);
INSERT INTO Board VALUES (1, 1, 'Notices'), (2, 1, 'Free board');
INSERT INTO BoardItem VALUES (1, 1, 'Office move', 'The office moves in March.', 1, TIMESTAMP '2026-01-02 10:00:00'),
  (2, 1, 'Holidays', 'Holiday plan for this year.', 1, TIMESTAMP '2026-01-03 10:00:00'),
  (3, 2, 'Lunch', 'New place near the station.', 3, TIMESTAMP '2026-01-04 12:00:00');
