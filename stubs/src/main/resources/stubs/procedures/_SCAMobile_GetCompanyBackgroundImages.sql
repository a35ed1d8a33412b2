-- Stand-in for the company server (stubs/): the company's photos on the feed header. :1 company seq.
-- MediaURL is a file name under the file server's Companity folder; CreatedBy is the EmpSeq who added it.
-- table: CompanyImage
SELECT i.MediaURL, i.CreatedBy, e.EmpName AS UserName FROM CompanyImage i LEFT JOIN Employee e ON e.EmpSeq = i.CreatedBy
  WHERE i.CompanySeq = :1 ORDER BY i.ImageSeq;
