-- Stand-in for the company server (stubs/): the company's departments for the org chart. :1 company seq.
-- A top department has ParentSeq 0.
-- table: Query
SELECT DeptSeq, DeptName, COALESCE(ParentDeptSeq, 0) AS ParentSeq, UMDeptLevelName, BegDate FROM Department
  WHERE CompanySeq = :1 ORDER BY DeptSeq;
