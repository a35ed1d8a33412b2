-- Stand-in for the company server (stubs/): the writer closes vote :3 now (:1 company seq, :2 EmpSeq); another's vote
-- answers an ErrorMessage. Answers the paper as the writer now sees it.
SET @own = (SELECT COUNT(*) FROM Paper WHERE PaperId = :3 AND CompanySeq = :1 AND CreatedBy = :2);
-- table: ErrorMessage
SELECT 'Only the writer can close this vote.' AS ErrorMessage FROM (VALUES (1)) x WHERE @own = 0;
UPDATE Paper SET VoteClosed = 1, VoteClosingTime = CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP)
  WHERE PaperId = :3 AND @own = 1;
-- table: Paper
SELECT r.* EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible), m.Remarks FROM PaperRow r
  LEFT JOIN PaperRemark m ON m.PaperId = r.PaperID AND m.EmpSeq = r.ViewerSeq
  WHERE r.CompanySeq = :1 AND r.ViewerSeq = :2 AND r.PaperID = :3 AND @own = 1;
