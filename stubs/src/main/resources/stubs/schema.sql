-- Stand-in for the company server (stubs/): the store's tables.
CREATE TABLE Company (CompanySeq INT PRIMARY KEY, CompanyName VARCHAR(100), DsnBis VARCHAR(50), DsnOper VARCHAR(50),
  FileServerDir VARCHAR(200), UserLoginType VARCHAR(2), IsBlockUpdate VARCHAR(1), IsBlockService VARCHAR(1));
CREATE TABLE CompanyEnv (CompanySeq INT, EnvSeq INT, EnvValue VARCHAR(50), PRIMARY KEY (CompanySeq, EnvSeq));
CREATE TABLE Department (DeptSeq INT PRIMARY KEY, CompanySeq INT, DeptName VARCHAR(100), ParentDeptSeq INT,
  UMDeptLevelName VARCHAR(50), BegDate VARCHAR(8));
CREATE TABLE Employee (EmpSeq INT PRIMARY KEY, UserSeq INT UNIQUE, CompanySeq INT, DeptSeq INT, LoginId VARCHAR(50) UNIQUE,
  Password VARCHAR(100), PwdChgDate DATE, PwdTemp VARCHAR(1), EmpName VARCHAR(100), EmpId VARCHAR(20), Email VARCHAR(100),
  HPNo VARCHAR(20), PosSeq INT, PosName VARCHAR(50), UserType VARCHAR(4));
CREATE TABLE PasswordPolicy (CompanySeq INT PRIMARY KEY, PwdMixed INT, PwdMinLen INT, MaxLoginFailCnt INT, MaxLoginFailToMin INT,
  PwdHistoryCnt INT, SendPwd INT, AdminMailAddr VARCHAR(100), PwdValidDay INT, PwdInfoDay INT);
CREATE TABLE MobileSecurityPolicy (UserSeq INT PRIMARY KEY, LastLoginType VARCHAR(1), IsUseAutoLogin VARCHAR(1),
  IsUsePattern VARCHAR(1), Pattern VARCHAR(1), PatternValue VARCHAR(200), IsUseBio VARCHAR(1), Bio VARCHAR(1), BioValue VARCHAR(200));
CREATE TABLE ServerMessage (Code VARCHAR(30) PRIMARY KEY, Message VARCHAR(300));
-- Papers: Type 1 text, 2 vote, 3 schedule (a vote on attendance); times are UTC. The app names people in
-- papers by EmpSeq (CreatedBy, receivers, readers). Vote settings are used by types 2 and 3.
CREATE TABLE Paper (PaperId INT PRIMARY KEY, CompanySeq INT, Type INT, IsOfficial INT, NotiYN INT, Title VARCHAR(200),
  Body VARCHAR(4000), CreatedBy INT, CreatedAt TIMESTAMP, UpdatedAt TIMESTAMP, UpdateType VARCHAR(1), PgmSeq INT,
  HasVoteLimit INT DEFAULT 0, VoteSelectionType INT DEFAULT 1, VoteVisibilityType INT DEFAULT 0, VoteItemType INT DEFAULT 1,
  CanAddItem INT DEFAULT 0, OpinionEnabled INT DEFAULT 0, VoteClosingTime TIMESTAMP, VoteClosed INT DEFAULT 0,
  RemarkScript VARCHAR(1000));
CREATE TABLE PaperReceiver (PaperId INT, EmpSeq INT, SeenAt TIMESTAMP, PRIMARY KEY (PaperId, EmpSeq));
CREATE TABLE Notification (NotiSeq INT AUTO_INCREMENT PRIMARY KEY, PaperId INT, EmpSeq INT, OperationType INT,
  Body VARCHAR(4000), CreatedBy INT, CreatedAt TIMESTAMP);
-- One reader's state of a paper: pinned, hidden, and seen (when the reader is not a receiver; receivers' in PaperReceiver).
CREATE TABLE PaperUser (PaperId INT, EmpSeq INT, SeenAt TIMESTAMP, PinnedAt TIMESTAMP, HiddenAt TIMESTAMP,
  PRIMARY KEY (PaperId, EmpSeq));
CREATE TABLE PaperFeedback (PaperId INT, EmpSeq INT, FeedbackValue INT, CreatedAt TIMESTAMP, PRIMARY KEY (PaperId, EmpSeq));
-- AttachType 1 image, 2 video, 3 map, 4 link, 5 event (a schedule's first attachment).
CREATE TABLE PaperAttachment (PaperId INT, AttachmentId INT, AttachType INT, MediaURL VARCHAR(300), LocationName VARCHAR(200),
  Latitude DOUBLE, Longitude DOUBLE, EventTitle VARCHAR(200), EventBeginTime TIMESTAMP, EventEndTime TIMESTAMP, AllDayEvent INT,
  PageTitle VARCHAR(200), PageSnippet VARCHAR(500), PageURL VARCHAR(500), PageThumbnail VARCHAR(500), PRIMARY KEY (PaperId, AttachmentId));
CREATE TABLE VoteItem (PaperId INT, VoteId INT, VoteTitle VARCHAR(200), VoteLimit INT DEFAULT 0, PRIMARY KEY (PaperId, VoteId));
CREATE TABLE Vote (PaperId INT, VoteId INT, EmpSeq INT, PRIMARY KEY (PaperId, VoteId, EmpSeq));
-- An option's attachments (AttachType 1 image, 2 video, 3 map, 4 link), as the vote editors send them.
CREATE TABLE VoteAttachment (PaperId INT, VoteId INT, AttachmentId INT, AttachType INT, MediaURL VARCHAR(300),
  LocationName VARCHAR(200), Latitude DOUBLE, Longitude DOUBLE, PageTitle VARCHAR(200), PageSnippet VARCHAR(500),
  PageURL VARCHAR(500), PageThumbnail VARCHAR(500), PRIMARY KEY (PaperId, VoteId, AttachmentId));
CREATE TABLE PaperHashTag (PaperId INT, HashText VARCHAR(100), PRIMARY KEY (PaperId, HashText));
CREATE TABLE CompanyImage (ImageSeq INT PRIMARY KEY, CompanySeq INT, MediaURL VARCHAR(300), CreatedBy INT, CreatedAt TIMESTAMP);
CREATE TABLE Board (BoardSeq INT PRIMARY KEY, CompanySeq INT, BoardName VARCHAR(100), Sort INT);
CREATE TABLE BoardItem (ItemSeq INT PRIMARY KEY, BoardSeq INT, Title VARCHAR(200), Body VARCHAR(4000), CreatedBy INT,
  CreatedAt TIMESTAMP, CategoryName VARCHAR(50), IsNotice INT DEFAULT 0, FileSeq INT DEFAULT 0);
-- A paper as one reader (ViewerSeq) sees it, in the columns the app's PaperParser.paperFromRecord reads; the
-- procedures select * EXCEPT the first four. A paper is visible when official, the reader's own, or sent to them.
-- Dates are UTC text; attachments, reactions and vote items are XML fragments.
CREATE VIEW PaperRow AS SELECT e.EmpSeq AS ViewerSeq, p.CompanySeq, COALESCE(p.UpdatedAt, p.CreatedAt) AS SortAt,
  CASE WHEN p.IsOfficial = 1 OR p.CreatedBy = e.EmpSeq OR r.EmpSeq IS NOT NULL THEN 1 ELSE 0 END AS IsVisible,
  p.PaperId AS PaperID, c.EmpName AS CreatedByName,
  (SELECT re.EmpName FROM PaperReceiver x JOIN Employee re ON re.EmpSeq = x.EmpSeq WHERE x.PaperId = p.PaperId
    ORDER BY x.EmpSeq LIMIT 1) AS Receiver,
  CASE WHEN (SELECT COUNT(*) FROM PaperReceiver x WHERE x.PaperId = p.PaperId) > 1 THEN 1 ELSE 0 END AS MultiReceiver,
  p.Body AS Title, p.CreatedBy AS EmpSeq, p.PgmSeq, p.Type AS PaperType,
  CASE WHEN u.PinnedAt IS NULL THEN 0 ELSE 1 END AS IsPinned, CASE WHEN u.HiddenAt IS NULL THEN 0 ELSE 1 END AS IsHidden,
  p.IsOfficial, p.HasVoteLimit, p.VoteSelectionType, p.CreatedBy, p.CanAddItem,
  (SELECT LISTAGG(CONCAT('<PaperAttachment><AttachmentID>', a.AttachmentId, '</AttachmentID><AttachType>', a.AttachType, '</AttachType>',
      '<MediaURL>' || XMLTEXT(a.MediaURL) || '</MediaURL>', '<LocationName>' || XMLTEXT(a.LocationName) || '</LocationName>',
      '<Latitude>' || a.Latitude || '</Latitude>', '<Longitude>' || a.Longitude || '</Longitude>',
      '<EventTitle>' || XMLTEXT(a.EventTitle) || '</EventTitle>', '<AllDayEvent>' || a.AllDayEvent || '</AllDayEvent>',
      '<EventBeginTime>' || FORMATDATETIME(a.EventBeginTime, 'yyyy-MM-dd HH:mm:ss') || '</EventBeginTime>',
      '<EventEndTime>' || FORMATDATETIME(a.EventEndTime, 'yyyy-MM-dd HH:mm:ss') || '</EventEndTime>',
      '<PageTitle>' || XMLTEXT(a.PageTitle) || '</PageTitle>', '<PageSnippet>' || XMLTEXT(a.PageSnippet) || '</PageSnippet>',
      '<PageURL>' || XMLTEXT(a.PageURL) || '</PageURL>', '<PageThumbnail>' || XMLTEXT(a.PageThumbnail) || '</PageThumbnail>',
      '</PaperAttachment>'), '') WITHIN GROUP (ORDER BY a.AttachmentId) FROM PaperAttachment a WHERE a.PaperId = p.PaperId) AS PaperAttachments,
  f.FeedbackValue, (SELECT COUNT(*) FROM PaperFeedback x WHERE x.PaperId = p.PaperId) AS FeedbackCount,
  (SELECT LISTAGG(CONCAT('<Feedback><EmpSeq>', x.EmpSeq, '</EmpSeq><FeedbackValue>', x.FeedbackValue, '</FeedbackValue><UserName>',
      XMLTEXT(xe.EmpName), '</UserName></Feedback>'), '') WITHIN GROUP (ORDER BY x.CreatedAt)
    FROM PaperFeedback x JOIN Employee xe ON xe.EmpSeq = x.EmpSeq WHERE x.PaperId = p.PaperId) AS Feedbacks,
  (SELECT LISTAGG(CONCAT('<VoteItem><VoteID>', v.VoteId, '</VoteID><VoteTitle>', XMLTEXT(v.VoteTitle), '</VoteTitle><VoteCount>',
      (SELECT COUNT(*) FROM Vote x WHERE x.PaperId = v.PaperId AND x.VoteId = v.VoteId), '</VoteCount>',
      CASE WHEN v.VoteLimit > 0 THEN CONCAT('<VoteLimit>', v.VoteLimit, '</VoteLimit>') END,
      '<VoteAttachments>' || XMLTEXT((SELECT LISTAGG(CONCAT('<VoteAttachment><AttachmentID>', w.AttachmentId, '</AttachmentID><AttachType>',
        w.AttachType, '</AttachType>', '<MediaURL>' || XMLTEXT(w.MediaURL) || '</MediaURL>', '<LocationName>' || XMLTEXT(w.LocationName)
        || '</LocationName>', '<Latitude>' || w.Latitude || '</Latitude>', '<Longitude>' || w.Longitude || '</Longitude>',
        '<PageTitle>' || XMLTEXT(w.PageTitle) || '</PageTitle>', '<PageSnippet>' || XMLTEXT(w.PageSnippet) || '</PageSnippet>',
        '<PageURL>' || XMLTEXT(w.PageURL) || '</PageURL>', '<PageThumbnail>' || XMLTEXT(w.PageThumbnail) || '</PageThumbnail>',
        '</VoteAttachment>'), '') WITHIN GROUP (ORDER BY w.AttachmentId) FROM VoteAttachment w WHERE w.PaperId = v.PaperId
        AND w.VoteId = v.VoteId)) || '</VoteAttachments>',
      '<UserVote>', CASE WHEN EXISTS (SELECT 1 FROM Vote x WHERE x.PaperId = v.PaperId AND x.VoteId = v.VoteId
        AND x.EmpSeq = e.EmpSeq) THEN 1 ELSE 0 END, '</UserVote></VoteItem>'), '') WITHIN GROUP (ORDER BY v.VoteId)
    FROM VoteItem v WHERE v.PaperId = p.PaperId) AS VoteItems,
  p.VoteVisibilityType, p.VoteItemType, FORMATDATETIME(p.VoteClosingTime, 'yyyy-MM-dd HH:mm:ss') AS VoteClosingTime,
  FORMATDATETIME(p.CreatedAt, 'yyyy-MM-dd HH:mm:ss.SSS') AS CreatedDate,
  FORMATDATETIME(COALESCE(p.UpdatedAt, p.CreatedAt), 'yyyy-MM-dd HH:mm:ss.SSS') AS UpdatedDate,
  FORMATDATETIME(u.PinnedAt, 'yyyy-MM-dd HH:mm:ss.SSS') AS ArchivedTime,
  FORMATDATETIME(COALESCE(r.SeenAt, u.SeenAt), 'yyyy-MM-dd HH:mm:ss.SSS') AS Seen,
  CASE WHEN p.VoteClosed = 1 OR p.VoteClosingTime < CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP) THEN 1 ELSE 0 END AS VoteClosed,
  p.NotiYN, p.OpinionEnabled, p.UpdateType, p.RemarkScript
  FROM Paper p JOIN Employee e ON e.CompanySeq = p.CompanySeq LEFT JOIN Employee c ON c.EmpSeq = p.CreatedBy
  LEFT JOIN PaperReceiver r ON r.PaperId = p.PaperId AND r.EmpSeq = e.EmpSeq
  LEFT JOIN PaperUser u ON u.PaperId = p.PaperId AND u.EmpSeq = e.EmpSeq
  LEFT JOIN PaperFeedback f ON f.PaperId = p.PaperId AND f.EmpSeq = e.EmpSeq;
-- [I] board attachments: the files of a post's FileSeq, uploaded under one WorkingTag; Content is the file as the
-- server keeps it (encrypted, Base64), made by AttachmentFile(text) (stubs.AttachmentFiles).
CREATE TABLE BoardFile (FileSeq INT, AttachFileSeq INT, AttachFileNo INT, WorkingTag VARCHAR(50), IsRepFile INT,
  FilePath VARCHAR(200), FileName VARCHAR(200), RealFilePath VARCHAR(200), RealFileName VARCHAR(200), FileExt VARCHAR(20),
  FileSize INT, Remark VARCHAR(200), UploadedAt TIMESTAMP, Content CLOB, PRIMARY KEY (AttachFileSeq, AttachFileNo));
CREATE ALIAS AttachmentFile FOR 'stubs.AttachmentFiles.encrypt';
-- One reader's remark on a vote or schedule paper (RemarksStatus I written, U changed since).
CREATE TABLE PaperRemark (PaperId INT, EmpSeq INT, Remarks VARCHAR(4000), RemarksStatus VARCHAR(1), UpdatedAt TIMESTAMP,
  PRIMARY KEY (PaperId, EmpSeq));
-- The org list: an employee's desk extension and the profile text the employee writes.
CREATE TABLE EmployeeProfile (EmpSeq INT PRIMARY KEY, Extension VARCHAR(20), ProfileContent VARCHAR(500));
-- Beacon rules: a beacon (BeaconSeq, its UUID BeaconId) and what entering (EventSeq 1) or leaving (2) it does;
-- TypeSeq 2 fires once a day.
CREATE TABLE BeaconEvent (CompanySeq INT, BeaconSeq INT, BeaconValueSeq INT, BeaconId VARCHAR(40), BeaconType INT,
  EventSeq INT, TypeSeq VARCHAR(2), PgmSeq INT, ExecuteMethod VARCHAR(50), NotiMessage VARCHAR(200), UsingYn INT, NotiYn INT,
  EventValidityTime VARCHAR(20), UpdatedAt TIMESTAMP, PRIMARY KEY (CompanySeq, BeaconValueSeq));
-- [E2] Invitations: a login ID invited by companies, each to an employee record of its own there. SMS codes: the
-- SMS outbox (the server "sends" an SMS by writing it here).
CREATE TABLE Invitation (LoginId VARCHAR(50), UserSeq INT, InvitedAt TIMESTAMP, PRIMARY KEY (LoginId, UserSeq));
CREATE TABLE SmsOutbox (PhoneNo VARCHAR(20), Message VARCHAR(200), SentAt TIMESTAMP);
-- The text of a tag in the XML the app sends, its entities decoded (stubs.Store.tagText).
CREATE ALIAS TagText FOR 'stubs.Store.tagText';
