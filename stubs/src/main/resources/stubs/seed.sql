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
  ('PWD_MIXED', 'The new password must mix letters and digits.'), ('PWD_CHANGED', 'The password has been changed.'),
  ('PAPER_NOT_OWN', 'Only the writer can delete this paper.');
-- Papers (times UTC) of kim (101) and colleagues: text 1-3, 6, 9-13; votes 4, 7 (dates, closed), 14; schedules 5, 8.
INSERT INTO Paper (PaperId, CompanySeq, Type, IsOfficial, NotiYN, Title, Body, CreatedBy, CreatedAt, UpdatedAt, UpdateType) VALUES
  (1, 1, 1, 1, 1, 'Welcome', 'Welcome to the company feed. #notice', 100, TIMESTAMP '2026-01-05 09:00:00', NULL, NULL),
  (2, 1, 1, 0, 1, 'Sales meeting', 'The sales meeting moves to Monday at 10. #sales', 101, TIMESTAMP '2026-01-06 14:30:00', TIMESTAMP '2026-01-08 08:15:00', NULL),
  (3, 1, 1, 0, 0, 'Release', 'The new release is out. #dev', 103, TIMESTAMP '2026-01-07 17:00:00', NULL, NULL),
  (6, 1, 1, 0, 1, 'Client visit', 'The client visit report is ready. #sales', 102, TIMESTAMP '2026-01-12 11:20:00', NULL, NULL),
  (9, 1, 1, 0, 0, 'Slides', 'Prepare the slides for Monday. #todo', 101, TIMESTAMP '2026-01-15 18:05:00', NULL, NULL),
  (10, 1, 1, 1, 1, 'Holiday', 'The office is closed on 28 and 29 January. #notice', 100, TIMESTAMP '2026-01-19 09:10:00', NULL, NULL),
  (11, 1, 1, 0, 0, 'Lunch', 'Lunch at the new place today?', 102, TIMESTAMP '2026-01-20 11:45:00', NULL, NULL),
  (12, 1, 1, 1, 1, 'Build server', 'The new build server is online. #dev', 103, TIMESTAMP '2026-01-21 13:30:00', NULL, NULL),
  (13, 1, 1, 0, 1, 'Monthly report', 'The monthly report is submitted. #report', 101, TIMESTAMP '2026-01-26 17:40:00', NULL, NULL);
INSERT INTO Paper (PaperId, CompanySeq, Type, IsOfficial, NotiYN, Title, Body, CreatedBy, CreatedAt, UpdatedAt, UpdateType,
  HasVoteLimit, VoteSelectionType, VoteVisibilityType, VoteItemType, CanAddItem, OpinionEnabled, VoteClosingTime) VALUES
  (4, 1, 2, 0, 1, 'Year-end dinner', 'Where shall we hold the year-end dinner?', 101, TIMESTAMP '2026-01-09 10:00:00', NULL, NULL,
    0, 1, 0, 1, 1, 1, DATEADD('DAY', 30, CURRENT_DATE)),
  (5, 1, 3, 0, 1, 'Quarterly review', 'Quarterly sales review with the team.', 101, TIMESTAMP '2026-01-10 09:30:00', NULL, NULL,
    0, 1, 0, 1, 0, 1, DATEADD('DAY', 20, CURRENT_DATE)),
  (7, 1, 2, 1, 1, 'Team outing', 'Which days suit the team outing?', 102, TIMESTAMP '2026-01-13 15:00:00', NULL, NULL,
    0, 2, 0, 2, 0, 0, TIMESTAMP '2026-01-31 09:00:00'),
  (8, 1, 3, 0, 1, 'Product training', 'Product training for the new release.', 102, TIMESTAMP '2026-01-14 10:45:00', TIMESTAMP '2026-01-16 09:00:00', '1',
    0, 1, 0, 1, 0, 0, DATEADD('DAY', 25, CURRENT_DATE)),
  (14, 1, 2, 0, 1, 'Training day', 'Which day do you prefer for the training?', 100, TIMESTAMP '2026-01-27 08:30:00', NULL, NULL,
    1, 1, 1, 1, 0, 0, DATEADD('DAY', 10, CURRENT_DATE));
INSERT INTO PaperReceiver VALUES (2, 102, NULL), (2, 100, TIMESTAMP '2026-01-06 14:30:00'), (3, 100, NULL), (3, 101, TIMESTAMP '2026-01-07 17:00:00'),
  (4, 100, NULL), (4, 102, NULL), (4, 103, NULL), (5, 102, NULL), (6, 101, TIMESTAMP '2026-01-12 11:20:00'), (8, 101, NULL), (8, 103, NULL),
  (11, 101, NULL), (13, 100, NULL), (14, 101, NULL), (14, 102, NULL);
-- kim has pinned the welcome paper, hidden the lunch question, and seen papers 1 and 7 (and 3 and 6 above).
INSERT INTO PaperUser VALUES (1, 101, TIMESTAMP '2026-01-05 09:00:00', TIMESTAMP '2026-01-05 10:00:00', NULL),
  (7, 101, TIMESTAMP '2026-01-13 15:00:00', NULL, NULL), (11, 101, NULL, NULL, TIMESTAMP '2026-01-20 12:00:00'),
  (1, 102, TIMESTAMP '2026-01-05 09:00:00', TIMESTAMP '2026-01-05 09:30:00', NULL);
-- Reactions: 1 good, 2 check, 3 celebrate, 4 sad, 5 go.
INSERT INTO PaperFeedback VALUES (1, 101, 1, TIMESTAMP '2026-01-05 09:05:00'), (1, 102, 3, TIMESTAMP '2026-01-05 09:40:00'),
  (1, 103, 1, TIMESTAMP '2026-01-05 11:00:00'), (3, 101, 3, TIMESTAMP '2026-01-07 17:10:00'), (4, 100, 5, TIMESTAMP '2026-01-09 11:00:00'),
  (6, 101, 2, TIMESTAMP '2026-01-12 11:30:00'), (13, 100, 1, TIMESTAMP '2026-01-26 18:00:00');
INSERT INTO PaperAttachment (PaperId, AttachmentId, AttachType, MediaURL, LocationName, Latitude, Longitude, EventTitle,
  EventBeginTime, EventEndTime, AllDayEvent, PageTitle, PageSnippet, PageURL) VALUES
  (5, 1, 5, NULL, 'Meeting room A', 37.5665, 126.978, 'Quarterly review', TIMESTAMP '2026-02-02 01:00:00', TIMESTAMP '2026-02-02 03:00:00', 0, NULL, NULL, NULL),
  (6, 1, 4, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Visit report', 'Notes from the client visit.', 'https://example.com/report'),
  (8, 1, 5, NULL, 'Training centre', 37.5172, 127.0473, 'Product training', TIMESTAMP '2026-02-10 00:00:00', TIMESTAMP '2026-02-10 00:00:00', 1, NULL, NULL, NULL),
  (10, 1, 1, 'holiday.jpg', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL);
-- Vote items; a schedule's are its answers, titled by code: 1 attend, 2 not attend, 3 late, 4 early.
INSERT INTO VoteItem (PaperId, VoteId, VoteTitle, VoteLimit) VALUES (4, 1, 'Korean barbecue', 0), (4, 2, 'Italian', 0), (4, 3, 'Sushi', 0),
  (5, 1, '1', 0), (5, 2, '2', 0), (5, 3, '3', 0), (5, 4, '4', 0),
  (7, 1, '2026-02-06', 0), (7, 2, '2026-02-13', 0),
  (8, 1, '1', 0), (8, 2, '2', 0), (8, 3, '3', 0), (8, 4, '4', 0),
  (14, 1, 'Tuesday', 2), (14, 2, 'Thursday', 2);
INSERT INTO Vote VALUES (4, 1, 102), (4, 1, 100), (4, 3, 103), (5, 1, 102), (7, 1, 101), (7, 2, 101), (7, 2, 100), (8, 1, 103), (14, 2, 102);
INSERT INTO PaperHashTag VALUES (1, '#notice'), (2, '#sales'), (3, '#dev'), (6, '#sales'), (9, '#todo'), (10, '#notice'), (12, '#dev'),
  (13, '#report');
INSERT INTO CompanyImage VALUES (1, 1, 'company_front.jpg', 100, TIMESTAMP '2026-01-02 09:00:00'),
  (2, 1, 'team_2025.jpg', 101, TIMESTAMP '2026-01-03 09:00:00');
INSERT INTO Board VALUES (1, 1, 'Notices', 1), (2, 1, 'Free board', 2);
INSERT INTO BoardItem VALUES (1, 1, 'Office move', 'The office moves in March.', 1, TIMESTAMP '2026-01-02 10:00:00', 'General', 1, 0),
  (2, 1, 'Holidays', 'Holiday plan for this year.', 1, TIMESTAMP '2026-01-03 10:00:00', 'HR', 0, 0),
  (3, 2, 'Lunch', 'New place near the station.', 3, TIMESTAMP '2026-01-04 12:00:00', 'Food', 0, 0),
  (4, 1, 'Security training', 'Everyone takes the security training by February.', 4, TIMESTAMP '2026-01-08 09:00:00', 'IT', 0, 0),
  (5, 2, 'Book club', 'The book club meets on Thursdays.', 2, TIMESTAMP '2026-01-09 18:00:00', 'Hobby', 0, 0);
-- [I] board: twenty more posts on the free board (a second page of "All")
INSERT INTO BoardItem SELECT 100 + X, 2, 'Free talk ' || X, 'Talk number ' || X || '.', 2, DATEADD(HOUR, X, TIMESTAMP '2026-01-10 09:00:00'),
  'Talk', 0, 0 FROM SYSTEM_RANGE(1, 20);
-- [I] board attachments: two files on the security training post
UPDATE BoardItem SET FileSeq = 1 WHERE ItemSeq = 4;
INSERT INTO BoardFile VALUES (1, 1, 1, 'BOARD-4', 1, '\Board\4', 'schedule.txt', 'D:\Files\Board\4', 'F0001.dat', 'txt', 45, 'Dates',
  TIMESTAMP '2026-01-08 09:00:00', AttachmentFile('Security training: 3 February, room 2, 10:00.')),
  (1, 1, 2, 'BOARD-4', 0, '\Board\4', 'checklist.txt', 'D:\Files\Board\4', 'F0002.dat', 'txt', 38, 'Checklist',
  TIMESTAMP '2026-01-08 09:00:00', AttachmentFile('Bring your badge and a charged laptop.'));
-- Remarks on the quarterly review.
INSERT INTO PaperRemark VALUES (5, 102, 'I will bring the sales figures.', 'I', TIMESTAMP '2026-01-11 08:00:00');
-- Choi has read kim's monthly report too.
INSERT INTO PaperReceiver VALUES (13, 103, TIMESTAMP '2026-01-27 09:00:00');
-- A video with the build server notice.
INSERT INTO PaperAttachment (PaperId, AttachmentId, AttachType, MediaURL) VALUES (12, 1, 2, 'build_server.mp4');
-- Desk extensions and profile texts of the org list.
INSERT INTO EmployeeProfile VALUES (100, '02-555-0100', NULL), (101, '02-555-0101', 'Ask me about the sales plan.'),
  (102, '02-555-0102', NULL), (103, '02-555-0103', 'Release notes are on the board.');
-- Lock screen (columns added after the rows above, which take their defaults): the device that signed in last, whether the password may be changed in the app, minutes in the
-- background before the app asks to sign in again; the server's version; beacon rules.
ALTER TABLE MobileSecurityPolicy ADD COLUMN DeviceId VARCHAR(100);
ALTER TABLE MobileSecurityPolicy ADD COLUMN IsUsePwdChange VARCHAR(1) DEFAULT '1';
ALTER TABLE MobileSecurityPolicy ADD COLUMN LockMinutes INT DEFAULT 5;
ALTER TABLE Company ADD COLUMN ServerDllVersion INT DEFAULT 2;
-- kim may use the fingerprint lock.
UPDATE MobileSecurityPolicy SET IsUseBio = '1' WHERE UserSeq = 2;
-- The office entrance beacon: a notification on entering.
INSERT INTO BeaconEvent VALUES (1, 7, 1, 'e2c56db5-dffb-48d2-b060-d0f5a71096e0', 1, 1, '1', 0, '', 'Welcome to the office.', 1, 1, '',
  TIMESTAMP '2026-01-02 09:00:00');
-- [E2] Whether a sign-in from a new device needs a code by SMS, and the code sent last.
ALTER TABLE MobileSecurityPolicy ADD COLUMN IsUseSmsCode VARCHAR(1) DEFAULT '0';
ALTER TABLE MobileSecurityPolicy ADD COLUMN SmsCode VARCHAR(6);
-- [E2] jung / jung1234 is invited by two companies, North Logistics and East Foods (his East Foods record has no
-- login ID of its own); han / han1234 at North Logistics signs in from a new device with a code by SMS.
INSERT INTO Company VALUES (92, 'North Logistics', 'NORTH_BIS', 'NORTH_OPER', 'D:\Files\North', '1', '0', '0', 2),
  (93, 'East Foods', 'EAST_BIS', 'EAST_OPER', 'D:\Files\East', '1', '0', '0', 2);
INSERT INTO Department VALUES (920, 92, 'Operations', NULL, 'Division', '20220101'), (930, 93, 'Kitchen', NULL, 'Division', '20230101');
INSERT INTO Employee VALUES
  (920, 920, 92, 920, 'jung', 'jung1234', CURRENT_DATE, '0', 'Jung Hana', 'N920', 'jung@example.com', '010-9200-0920', 3, 'Staff', '1001'),
  (930, 930, 93, 930, NULL, NULL, CURRENT_DATE, '0', 'Jung Hana', 'E930', 'jung@example.com', '010-9200-0920', 3, 'Staff', '1001'),
  (921, 921, 92, 920, 'han', 'han1234', CURRENT_DATE, '0', 'Han Doyun', 'N921', 'han@example.com', '010-9200-0921', 3, 'Staff', '1001');
INSERT INTO PasswordPolicy VALUES (92, 1, 6, 5, 10, 3, 0, 'admin@example.com', 90, 7), (93, 1, 6, 5, 10, 3, 0, 'admin@example.com', 90, 7);
INSERT INTO MobileSecurityPolicy (UserSeq, LastLoginType, IsUseAutoLogin, IsUsePattern, Pattern, IsUseBio, Bio, IsUseSmsCode)
  VALUES (920, '1', '0', '0', 'N', '0', 'N', '0'), (930, '1', '0', '0', 'N', '0', 'N', '0'), (921, '1', '0', '0', 'N', '0', 'N', '1');
INSERT INTO Invitation VALUES ('jung', 920, TIMESTAMP '2026-01-05 00:00:00'), ('jung', 930, TIMESTAMP '2026-02-02 00:00:00');
INSERT INTO Paper (PaperId, CompanySeq, Type, IsOfficial, NotiYN, Title, Body, CreatedBy, CreatedAt) VALUES
  (920, 92, 1, 1, 1, 'Welcome', 'Welcome to North Logistics.', 920, TIMESTAMP '2026-01-05 09:00:00'),
  (930, 93, 1, 1, 1, 'Welcome', 'Welcome to East Foods.', 930, TIMESTAMP '2026-02-02 09:00:00');
INSERT INTO ServerMessage VALUES ('SMS_CODE_WRONG', 'The code is not correct.');
