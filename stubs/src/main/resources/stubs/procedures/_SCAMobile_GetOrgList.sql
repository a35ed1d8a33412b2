-- Stand-in for the company server (stubs/): the org list. :1 company seq, :2 the signed-in EmpSeq.
-- Table 0 the signed-in employee, 1 the company's departments, 2 its employees (by department, then name).
-- Photos are files on the file service (Org\Profile, Org\Thumbnail, EmpSeq_<n>.Jpg), so Photo is empty.
-- table: Me
SELECT e.EmpSeq, e.EmpName, e.DeptSeq, d.DeptName, e.PosName, e.HPNo AS CellPhone, COALESCE(p.Extension, '') AS Extension,
  e.Email, COALESCE(p.ProfileContent, '') AS ProfileContent, '' AS LastDateTime, '' AS Photo
  FROM Employee e LEFT JOIN Department d ON d.DeptSeq = e.DeptSeq LEFT JOIN EmployeeProfile p ON p.EmpSeq = e.EmpSeq
  WHERE e.CompanySeq = :1 AND e.EmpSeq = :2;
-- table: Dept
SELECT DeptSeq, DeptName FROM Department WHERE CompanySeq = :1 ORDER BY DeptSeq;
-- table: Emp
SELECT e.EmpSeq, e.EmpName, e.DeptSeq, d.DeptName, e.PosName, e.HPNo AS CellPhone, COALESCE(p.Extension, '') AS Extension,
  e.Email, COALESCE(p.ProfileContent, '') AS ProfileContent
  FROM Employee e LEFT JOIN Department d ON d.DeptSeq = e.DeptSeq LEFT JOIN EmployeeProfile p ON p.EmpSeq = e.EmpSeq
  WHERE e.CompanySeq = :1 ORDER BY e.DeptSeq, e.EmpName;
