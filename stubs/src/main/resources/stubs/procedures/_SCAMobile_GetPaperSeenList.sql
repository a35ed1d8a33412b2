-- Stand-in for the company server (stubs/): the receivers of paper :3 (:1 company seq, :2 EmpSeq) and whether each
-- has seen it (IsSeen 1 or 0).
-- table: Seen
SELECT r.EmpSeq, e.EmpName AS UserName, CASE WHEN r.SeenAt IS NULL THEN 0 ELSE 1 END AS IsSeen
  FROM PaperReceiver r JOIN Employee e ON e.EmpSeq = r.EmpSeq JOIN Paper p ON p.PaperId = r.PaperId
  WHERE p.CompanySeq = :1 AND r.PaperId = :3 ORDER BY e.EmpName;
