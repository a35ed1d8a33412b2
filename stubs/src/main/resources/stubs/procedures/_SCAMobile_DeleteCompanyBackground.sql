-- Stand-in for the company server (stubs/): removes the reader's own company photos named in :3 (XML
-- "<Attachment><MediaURL>name</MediaURL></Attachment>..."; :1 company seq, :2 EmpSeq). Answers the company's photos.
DELETE FROM CompanyImage WHERE CompanySeq = :1 AND CreatedBy = :2 AND LOCATE('<MediaURL>' || MediaURL || '</MediaURL>', :3) > 0;
-- table: CompanyImage
SELECT i.MediaURL, i.CreatedBy, e.EmpName AS UserName FROM CompanyImage i LEFT JOIN Employee e ON e.EmpSeq = i.CreatedBy
  WHERE i.CompanySeq = :1 ORDER BY i.ImageSeq;
