-- Stand-in for the company server (stubs/): the reader's remark :4 on vote or schedule :3 (:1 company seq, :2 EmpSeq;
-- :5 unused); an empty remark deletes it. Nothing is written once the vote is closed. Answers the paper as the reader
-- now sees it, then its VoteClosed.
SET @closed = (SELECT VoteClosed FROM PaperRow WHERE CompanySeq = :1 AND ViewerSeq = :2 AND IsVisible = 1 AND PaperID = :3);
MERGE INTO PaperRemark m USING (SELECT CAST(:3 AS INT) AS PaperId, CAST(:2 AS INT) AS EmpSeq FROM (VALUES (1)) x
    WHERE @closed = 0 AND :4 <> '') s ON m.PaperId = s.PaperId AND m.EmpSeq = s.EmpSeq
  WHEN MATCHED THEN UPDATE SET Remarks = :4, RemarksStatus = 'U', UpdatedAt = CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP)
  WHEN NOT MATCHED THEN INSERT (PaperId, EmpSeq, Remarks, RemarksStatus, UpdatedAt)
    VALUES (s.PaperId, s.EmpSeq, :4, 'I', CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP));
DELETE FROM PaperRemark WHERE @closed = 0 AND :4 = '' AND PaperId = :3 AND EmpSeq = :2;
-- table: Paper
SELECT r.* EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible), m.Remarks FROM PaperRow r
  LEFT JOIN PaperRemark m ON m.PaperId = r.PaperID AND m.EmpSeq = r.ViewerSeq
  WHERE r.CompanySeq = :1 AND r.ViewerSeq = :2 AND r.IsVisible = 1 AND r.PaperID = :3;
-- table: Vote
SELECT VoteClosed FROM PaperRow WHERE CompanySeq = :1 AND ViewerSeq = :2 AND IsVisible = 1 AND PaperID = :3;
