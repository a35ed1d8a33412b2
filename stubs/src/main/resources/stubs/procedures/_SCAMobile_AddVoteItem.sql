-- Stand-in for the company server (stubs/): options added to an open vote. :1 company seq, :2 EmpSeq of the one adding,
-- :3 paper id, :4 VoteXml (<Vote><VoteTitle/><VoteLimit/><Attachment/>...</Vote>..., titles HTML-encoded). The new options follow the
-- vote's last one. The reply is the paper as the feed reads it.
SET @last = (SELECT COALESCE(MAX(VoteId), 0) FROM VoteItem WHERE PaperId = :3);
INSERT INTO VoteItem (PaperId, VoteId, VoteTitle, VoteLimit)
  SELECT :3, @last + X, TagText(V, 'VoteTitle'), COALESCE(REGEXP_SUBSTR(V, '<VoteLimit>(.*?)</VoteLimit>', 1, 1, 'n', 1), '0')
  FROM (SELECT X, REGEXP_SUBSTR(:4, '<Vote>(.*?)</Vote>', 1, X, 'n', 1) AS V FROM SYSTEM_RANGE(1, 100)) WHERE V IS NOT NULL
  AND EXISTS (SELECT 1 FROM Paper WHERE PaperId = :3 AND CompanySeq = :1 AND CanAddItem = 1);
INSERT INTO VoteAttachment (PaperId, VoteId, AttachmentId, AttachType, MediaURL, LocationName, Latitude, Longitude, PageTitle,
  PageSnippet, PageURL, PageThumbnail)
  SELECT :3, @last + X, Y, REGEXP_SUBSTR(A, '<AttachType>(.*?)</AttachType>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<MediaURL>(.*?)</MediaURL>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<LocationName>(.*?)</LocationName>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<Latitude>(.*?)</Latitude>', 1, 1, 'n', 1),
  REGEXP_SUBSTR(A, '<Longitude>(.*?)</Longitude>', 1, 1, 'n', 1),
  TagText(A, 'PageTitle'),
  TagText(A, 'PageSnippet'),
  REGEXP_SUBSTR(A, '<PageURL>(.*?)</PageURL>', 1, 1, 'n', 1), REGEXP_SUBSTR(A, '<PageThumbnail>(.*?)</PageThumbnail>', 1, 1, 'n', 1)
  FROM (SELECT v.X, w.X AS Y, REGEXP_SUBSTR(REGEXP_SUBSTR(:4, '<Vote>(.*?)</Vote>', 1, v.X, 'n', 1), '<Attachment>(.*?)</Attachment>', 1, w.X, 'n', 1) AS A
  FROM SYSTEM_RANGE(1, 100) v, SYSTEM_RANGE(1, 10) w) WHERE A IS NOT NULL
  AND EXISTS (SELECT 1 FROM Paper WHERE PaperId = :3 AND CompanySeq = :1 AND CanAddItem = 1);
-- table: Paper
SELECT * EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible) FROM PaperRow WHERE CompanySeq = :1 AND ViewerSeq = :2 AND PaperID = :3;
