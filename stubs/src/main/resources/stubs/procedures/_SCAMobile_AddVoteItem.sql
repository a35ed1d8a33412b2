-- Stand-in for the company server (stubs/): options added to an open vote. :1 company seq, :2 EmpSeq of the one adding,
-- :3 paper id, :4 VoteXml (<Vote><VoteTitle/><VoteLimit/></Vote>..., titles HTML-encoded). The new options follow the
-- vote's last one. The reply is the paper as the feed reads it.
SET @last = (SELECT COALESCE(MAX(VoteId), 0) FROM VoteItem WHERE PaperId = :3);
INSERT INTO VoteItem (PaperId, VoteId, VoteTitle, VoteLimit)
  SELECT :3, @last + X, REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REGEXP_SUBSTR(V, '<VoteTitle>(.*?)</VoteTitle>', 1, 1, 'n', 1), '&lt;', '<'), '&gt;', '>'),
  '&quot;', '"'), '&#39;', ''''), '&amp;', '&'), COALESCE(REGEXP_SUBSTR(V, '<VoteLimit>(.*?)</VoteLimit>', 1, 1, 'n', 1), '0')
  FROM (SELECT X, REGEXP_SUBSTR(:4, '<Vote>(.*?)</Vote>', 1, X, 'n', 1) AS V FROM SYSTEM_RANGE(1, 100)) WHERE V IS NOT NULL
  AND EXISTS (SELECT 1 FROM Paper WHERE PaperId = :3 AND CompanySeq = :1 AND CanAddItem = 1);
-- table: Paper
SELECT * EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible) FROM PaperRow WHERE CompanySeq = :1 AND ViewerSeq = :2 AND PaperID = :3;
