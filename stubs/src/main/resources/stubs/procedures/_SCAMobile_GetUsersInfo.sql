-- Stand-in for the company server (stubs/): the company's users for the receiver pickers' local list. :1 company seq,
-- :2 app language, :3 the SyncDate the app holds. The stand-in keeps no change times, so every user comes each time,
-- stamped now. TypeSeq 3031001 keeps a user in the app's list (any other removes it).
-- table: Query
SELECT e.EmpSeq, e.EmpName AS UserName, e.DeptSeq, d.DeptName, '3031001' AS TypeSeq,
  FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss.SSS') AS LastDateTime
  FROM Employee e JOIN Department d ON d.DeptSeq = e.DeptSeq WHERE e.CompanySeq = :1 ORDER BY e.EmpName;
