-- Stand-in for the company server (stubs/): the remarks left on paper :3 (:1 company seq, :2 EmpSeq), newest first;
-- UpdateDate is UTC.
-- table: Remark
SELECT m.EmpSeq, e.EmpName AS UserName, m.Remarks, m.RemarksStatus, FORMATDATETIME(m.UpdatedAt, 'yyyy-MM-dd HH:mm:ss') AS UpdateDate
  FROM PaperRemark m JOIN Employee e ON e.EmpSeq = m.EmpSeq JOIN Paper p ON p.PaperId = m.PaperId
  WHERE p.CompanySeq = :1 AND m.PaperId = :3 ORDER BY m.UpdatedAt DESC;
