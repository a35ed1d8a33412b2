-- Stand-in for the company server (stubs/): the reader picks option :4 of vote or schedule :3 (:1 company seq, :2 EmpSeq).
-- Picking one's own pick again takes it back; a single-choice vote keeps one pick. A closed vote, or an option at its
-- limit, answers an ErrorMessage. Answers the paper as the reader now sees it.
SET @closed = (SELECT VoteClosed FROM PaperRow WHERE CompanySeq = :1 AND ViewerSeq = :2 AND IsVisible = 1 AND PaperID = :3);
SET @mine = (SELECT COUNT(*) FROM Vote WHERE PaperId = :3 AND VoteId = :4 AND EmpSeq = :2);
SET @limited = (SELECT CASE WHEN i.VoteLimit > 0 AND (SELECT COUNT(*) FROM Vote v WHERE v.PaperId = i.PaperId AND v.VoteId = i.VoteId)
  >= i.VoteLimit THEN 1 ELSE 0 END FROM VoteItem i WHERE i.PaperId = :3 AND i.VoteId = :4);
SET @ok = CASE WHEN @closed = 0 AND @limited IS NOT NULL AND (@mine = 1 OR @limited = 0) THEN 1 ELSE 0 END;
-- table: ErrorMessage
SELECT CASE WHEN @closed = 1 THEN 'The vote is closed.' WHEN @limited = 1 THEN 'This option is full.' ELSE 'No such vote.' END
  AS ErrorMessage FROM (VALUES (1)) x WHERE @ok = 0;
DELETE FROM Vote WHERE @ok = 1 AND PaperId = :3 AND EmpSeq = :2
  AND (VoteId = :4 OR (SELECT VoteSelectionType FROM Paper WHERE PaperId = :3) <> 2);
INSERT INTO Vote (PaperId, VoteId, EmpSeq) SELECT :3, :4, :2 FROM (VALUES (1)) x WHERE @ok = 1 AND @mine = 0;
-- table: Paper
SELECT r.* EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible), m.Remarks FROM PaperRow r
  LEFT JOIN PaperRemark m ON m.PaperId = r.PaperID AND m.EmpSeq = r.ViewerSeq
  WHERE r.CompanySeq = :1 AND r.ViewerSeq = :2 AND r.PaperID = :3 AND @ok = 1;
