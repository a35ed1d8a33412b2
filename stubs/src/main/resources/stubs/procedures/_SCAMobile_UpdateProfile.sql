-- Stand-in for the company server (stubs/): an employee saves the profile text. :1 company seq, :2 EmpSeq, :3 the text.
-- Answers the saved text as Profile.
MERGE INTO EmployeeProfile p USING (SELECT EmpSeq FROM Employee WHERE CompanySeq = :1 AND EmpSeq = :2) s ON p.EmpSeq = s.EmpSeq
  WHEN MATCHED THEN UPDATE SET ProfileContent = :3
  WHEN NOT MATCHED THEN INSERT (EmpSeq, ProfileContent) VALUES (s.EmpSeq, :3);
-- table: Query
SELECT p.ProfileContent AS Profile FROM EmployeeProfile p JOIN Employee e ON e.EmpSeq = p.EmpSeq
  WHERE e.CompanySeq = :1 AND e.EmpSeq = :2;
