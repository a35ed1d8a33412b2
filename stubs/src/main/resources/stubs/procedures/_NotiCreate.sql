-- Stand-in for the company server (stubs/): notification service, OperationType 1, a new paper.
-- Named parameters are the posted JSON's fields; the Receivers (EmpSeqs) are rows of ParamList. AttachmentXml
-- (<Attachment><AttachType/>...</Attachment>...), VoteXml (<Vote><VoteTitle/><VoteLimit/><Attachment/>...</Vote>...) and HashTagXml
-- (<HashTag/>...) are read element by element; a schedule's event (EventTitle, EventBeginTime, ...) is its
-- attachment 0 (AttachType 5). The reply is the stored paper as its writer's feed reads it.
SET @pid = (SELECT COALESCE(MAX(PaperId), 0) + 1 FROM Paper);
INSERT INTO Paper (PaperId, CompanySeq, Type, IsOfficial, NotiYN, Body, CreatedBy, CreatedAt, HasVoteLimit, VoteSelectionType,
  VoteVisibilityType, VoteItemType, CanAddItem, OpinionEnabled, VoteClosingTime, RemarkScript)
  VALUES (@pid, NULLIF(:CompanySeq, ''), NULLIF(:Type, ''), NULLIF(:IsOfficial, ''), NULLIF(:NotiYN, ''), :NotiBody, NULLIF(:CreatedBy, ''),
  CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP), COALESCE(NULLIF(:HasVoteLimit, ''), '0'), COALESCE(NULLIF(:VoteSelectionType, ''), '1'),
  COALESCE(NULLIF(:VoteVisibilityType, ''), '0'), COALESCE(NULLIF(:VoteItemType, ''), '1'), COALESCE(NULLIF(:CanAddItem, ''), '0'),
  CASE WHEN :OpinionEnabled IN ('true', '1') THEN 1 ELSE 0 END, NULLIF(:VoteClosingTime, ''), NULLIF(:RemarkScript, ''));
INSERT INTO PaperReceiver (PaperId, EmpSeq) SELECT DISTINCT @pid, CAST(Item AS INT) FROM ParamList WHERE Name = 'Receivers';
INSERT INTO PaperAttachment (PaperId, AttachmentId, AttachType, LocationName, Latitude, Longitude, EventTitle, EventBeginTime, EventEndTime, AllDayEvent)
  SELECT @pid, 0, 5, NULLIF(:LocationName, ''), NULLIF(:Latitude, ''), NULLIF(:Longitude, ''), :EventTitle, NULLIF(:EventBeginTime, ''),
  NULLIF(:EventEndTime, ''), COALESCE(NULLIF(:AllDayEvent, ''), '0') FROM DUAL WHERE :Type = '3';
INSERT INTO PaperAttachment (PaperId, AttachmentId, AttachType, MediaURL, LocationName, Latitude, Longitude, EventTitle, EventBeginTime,
  EventEndTime, AllDayEvent, PageTitle, PageSnippet, PageURL, PageThumbnail)
  SELECT @pid, X, REGEXP_SUBSTR(A, '<AttachType>(.*?)</AttachType>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<MediaURL>(.*?)</MediaURL>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<LocationName>(.*?)</LocationName>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<Latitude>(.*?)</Latitude>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<Longitude>(.*?)</Longitude>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<EventTitle>(.*?)</EventTitle>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<EventBeginTime>(.*?)</EventBeginTime>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<EventEndTime>(.*?)</EventEndTime>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<AllDayEvent>(.*?)</AllDayEvent>', 1, 1, 'n', 1),
  TagText(A, 'PageTitle'),
  TagText(A, 'PageSnippet'),
  REGEXP_SUBSTR(A, '<PageURL>(.*?)</PageURL>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<PageThumbnail>(.*?)</PageThumbnail>', 1, 1, 'n', 1)
  FROM (SELECT X, REGEXP_SUBSTR(:AttachmentXml, '<Attachment>(.*?)</Attachment>', 1, X, 'n', 1) AS A FROM SYSTEM_RANGE(1, 100)) WHERE A IS NOT NULL;
INSERT INTO VoteItem (PaperId, VoteId, VoteTitle, VoteLimit)
  SELECT @pid, X, TagText(V, 'VoteTitle'), COALESCE(REGEXP_SUBSTR(V, '<VoteLimit>(.*?)</VoteLimit>', 1, 1, 'n', 1), '0')
  FROM (SELECT X, REGEXP_SUBSTR(:VoteXml, '<Vote>(.*?)</Vote>', 1, X, 'n', 1) AS V FROM SYSTEM_RANGE(1, 100)) WHERE V IS NOT NULL;
INSERT INTO VoteAttachment (PaperId, VoteId, AttachmentId, AttachType, MediaURL, LocationName, Latitude, Longitude, PageTitle,
  PageSnippet, PageURL, PageThumbnail)
  SELECT @pid, X, Y, REGEXP_SUBSTR(A, '<AttachType>(.*?)</AttachType>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<MediaURL>(.*?)</MediaURL>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<LocationName>(.*?)</LocationName>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<Latitude>(.*?)</Latitude>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<Longitude>(.*?)</Longitude>', 1, 1, 'n', 1),
  TagText(A, 'PageTitle'),
  TagText(A, 'PageSnippet'),
  REGEXP_SUBSTR(A, '<PageURL>(.*?)</PageURL>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<PageThumbnail>(.*?)</PageThumbnail>', 1, 1, 'n', 1)
  FROM (SELECT v.X, w.X AS Y, REGEXP_SUBSTR(REGEXP_SUBSTR(:VoteXml, '<Vote>(.*?)</Vote>', 1, v.X, 'n', 1), '<Attachment>(.*?)</Attachment>', 1, w.X, 'n', 1) AS A
  FROM SYSTEM_RANGE(1, 100) v, SYSTEM_RANGE(1, 10) w) WHERE A IS NOT NULL;
INSERT INTO PaperHashTag (PaperId, HashText)
  SELECT DISTINCT @pid, REGEXP_SUBSTR(:HashTagXml, '<HashTag>(.*?)</HashTag>', 1, X, 'n', 1) FROM SYSTEM_RANGE(1, 100)
  WHERE REGEXP_SUBSTR(:HashTagXml, '<HashTag>(.*?)</HashTag>', 1, X, 'n', 1) IS NOT NULL;
INSERT INTO Notification (PaperId, EmpSeq, OperationType, Body, CreatedBy, CreatedAt)
  SELECT @pid, EmpSeq, 1, :NotiBody, NULLIF(:CreatedBy, ''), CURRENT_TIMESTAMP FROM PaperReceiver WHERE PaperId = @pid AND :NotiYN = '1';
-- table: Paper
SELECT * EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible) FROM PaperRow WHERE ViewerSeq = :CreatedBy AND PaperID = @pid;
