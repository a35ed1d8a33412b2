-- Stand-in for the company server (stubs/): the reader marks a paper pinned. :1 company seq, :2 EmpSeq, :3 paper id.
-- Answers the paper as the reader now sees it.
MERGE INTO PaperUser u USING (SELECT PaperId, CAST(:2 AS INT) AS EmpSeq FROM Paper WHERE PaperId = :3 AND CompanySeq = :1) s
  ON u.PaperId = s.PaperId AND u.EmpSeq = s.EmpSeq
  WHEN MATCHED THEN UPDATE SET PinnedAt = CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP)
  WHEN NOT MATCHED THEN INSERT (PaperId, EmpSeq, PinnedAt) VALUES (s.PaperId, s.EmpSeq, CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP));
-- table: Paper
SELECT * EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible) FROM PaperRow WHERE CompanySeq = :1 AND ViewerSeq = :2 AND PaperID = :3;
