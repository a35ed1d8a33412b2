-- Stand-in for the company server (stubs/): notification service, OperationType 2, a changed paper (:PaperId).
-- Fields as for _NotiCreate. What the editor sends replaces what is stored: the body and flags; a schedule's event,
-- deadline and remark prompt (UpdateType 1 when its event changed, 2 when only its deadline did); the attachments
-- when AttachmentXml comes, the hashtags, the receivers when Receivers come. The reply is the paper as the feed reads it.
SET @event = (SELECT MIN(AttachmentId) FROM PaperAttachment WHERE PaperId = :PaperId AND AttachType = 5);
SET @update = (SELECT CASE WHEN p.Type <> 3 THEN NULL
  WHEN a.EventTitle IS DISTINCT FROM :EventTitle OR a.EventBeginTime IS DISTINCT FROM CAST(NULLIF(:EventBeginTime, '') AS TIMESTAMP)
    OR a.EventEndTime IS DISTINCT FROM CAST(NULLIF(:EventEndTime, '') AS TIMESTAMP) OR a.LocationName IS DISTINCT FROM NULLIF(:LocationName, '')
    OR a.AllDayEvent IS DISTINCT FROM CAST(COALESCE(NULLIF(:AllDayEvent, ''), '0') AS INT) THEN '1'
  WHEN p.VoteClosingTime IS DISTINCT FROM CAST(NULLIF(:VoteClosingTime, '') AS TIMESTAMP) THEN '2' END
  FROM Paper p LEFT JOIN PaperAttachment a ON a.PaperId = p.PaperId AND a.AttachmentId = @event WHERE p.PaperId = :PaperId);
UPDATE Paper SET Body = :NotiBody, IsOfficial = COALESCE(NULLIF(:IsOfficial, ''), IsOfficial), NotiYN = COALESCE(NULLIF(:NotiYN, ''), NotiYN),
  UpdatedAt = CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP), UpdateType = @update,
  OpinionEnabled = CASE WHEN :OpinionEnabled = '' THEN OpinionEnabled WHEN :OpinionEnabled IN ('true', '1') THEN 1 ELSE 0 END,
  VoteClosingTime = CASE WHEN Type = 3 THEN NULLIF(:VoteClosingTime, '') ELSE VoteClosingTime END,
  RemarkScript = CASE WHEN Type = 3 THEN NULLIF(:RemarkScript, '') ELSE RemarkScript END
  WHERE PaperId = :PaperId;
UPDATE PaperAttachment SET LocationName = NULLIF(:LocationName, ''), Latitude = NULLIF(:Latitude, ''), Longitude = NULLIF(:Longitude, ''),
  EventTitle = :EventTitle, EventBeginTime = NULLIF(:EventBeginTime, ''), EventEndTime = NULLIF(:EventEndTime, ''),
  AllDayEvent = COALESCE(NULLIF(:AllDayEvent, ''), '0') WHERE PaperId = :PaperId AND AttachmentId = @event;
DELETE FROM PaperAttachment WHERE PaperId = :PaperId AND AttachType <> 5 AND :AttachmentXml <> '';
INSERT INTO PaperAttachment (PaperId, AttachmentId, AttachType, MediaURL, LocationName, Latitude, Longitude, EventTitle, EventBeginTime,
  EventEndTime, AllDayEvent, PageTitle, PageSnippet, PageURL, PageThumbnail)
  SELECT :PaperId, X, REGEXP_SUBSTR(A, '<AttachType>(.*?)</AttachType>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<MediaURL>(.*?)</MediaURL>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<LocationName>(.*?)</LocationName>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<Latitude>(.*?)</Latitude>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<Longitude>(.*?)</Longitude>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<EventTitle>(.*?)</EventTitle>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<EventBeginTime>(.*?)</EventBeginTime>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<EventEndTime>(.*?)</EventEndTime>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<AllDayEvent>(.*?)</AllDayEvent>', 1, 1, 'n', 1),
  TagText(A, 'PageTitle'),
  TagText(A, 'PageSnippet'),
  REGEXP_SUBSTR(A, '<PageURL>(.*?)</PageURL>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<PageThumbnail>(.*?)</PageThumbnail>', 1, 1, 'n', 1)
  FROM (SELECT X, REGEXP_SUBSTR(:AttachmentXml, '<Attachment>(.*?)</Attachment>', 1, X, 'n', 1) AS A FROM SYSTEM_RANGE(1, 100)) WHERE A IS NOT NULL;
DELETE FROM PaperHashTag WHERE PaperId = :PaperId;
INSERT INTO PaperHashTag (PaperId, HashText)
  SELECT DISTINCT :PaperId, REGEXP_SUBSTR(:HashTagXml, '<HashTag>(.*?)</HashTag>', 1, X, 'n', 1) FROM SYSTEM_RANGE(1, 100)
  WHERE REGEXP_SUBSTR(:HashTagXml, '<HashTag>(.*?)</HashTag>', 1, X, 'n', 1) IS NOT NULL;
DELETE FROM PaperReceiver WHERE PaperId = :PaperId AND EXISTS (SELECT 1 FROM ParamList WHERE Name = 'Receivers')
  AND EmpSeq NOT IN (SELECT CAST(Item AS INT) FROM ParamList WHERE Name = 'Receivers');
INSERT INTO PaperReceiver (PaperId, EmpSeq) SELECT DISTINCT :PaperId, CAST(Item AS INT) FROM ParamList WHERE Name = 'Receivers'
  AND CAST(Item AS INT) NOT IN (SELECT EmpSeq FROM PaperReceiver WHERE PaperId = :PaperId);
INSERT INTO Notification (PaperId, EmpSeq, OperationType, Body, CreatedBy, CreatedAt)
  SELECT PaperId, EmpSeq, 2, :NotiBody, NULLIF(:CreatedBy, ''), CURRENT_TIMESTAMP FROM PaperReceiver WHERE PaperId = :PaperId AND :NotiYN = '1';
-- table: Paper
SELECT * EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible) FROM PaperRow WHERE ViewerSeq = :CreatedBy AND PaperID = :PaperId;
