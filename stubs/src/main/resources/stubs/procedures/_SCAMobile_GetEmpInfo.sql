-- Stand-in for the company server (stubs/): an employee's info rows on the profile card. :1 company seq, :2 EmpSeq.
-- One row a line: MobileColumnName (the label) and Value; an empty field gives no line.
-- table: Info
SELECT i.MobileColumnName, i.Val AS "Value" FROM (
  SELECT 1 AS Sort, 'Employee ID' AS MobileColumnName, e.EmpId AS Val, e.CompanySeq, e.EmpSeq FROM Employee e
  UNION ALL SELECT 2, 'Department', d.DeptName, e.CompanySeq, e.EmpSeq FROM Employee e JOIN Department d ON d.DeptSeq = e.DeptSeq
  UNION ALL SELECT 3, 'Position', e.PosName, e.CompanySeq, e.EmpSeq FROM Employee e
  UNION ALL SELECT 4, 'Mobile', e.HPNo, e.CompanySeq, e.EmpSeq FROM Employee e
  UNION ALL SELECT 5, 'Extension', p.Extension, e.CompanySeq, e.EmpSeq FROM Employee e JOIN EmployeeProfile p ON p.EmpSeq = e.EmpSeq
  UNION ALL SELECT 6, 'E-mail', e.Email, e.CompanySeq, e.EmpSeq FROM Employee e) i
  WHERE i.CompanySeq = :1 AND i.EmpSeq = :2 AND i.Val IS NOT NULL AND i.Val <> '' ORDER BY i.Sort;
