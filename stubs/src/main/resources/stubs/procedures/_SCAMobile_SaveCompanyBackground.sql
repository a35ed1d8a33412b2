-- Stand-in for the company server (stubs/): adds company photos. :1 company seq, :2 EmpSeq (who adds them), :3 XML
-- "<Attachment><MediaURL>name</MediaURL></Attachment>..." (names under the file server's Companity folder).
-- Answers the company's photos.
INSERT INTO CompanyImage (ImageSeq, CompanySeq, MediaURL, CreatedBy, CreatedAt)
  SELECT (SELECT COALESCE(MAX(ImageSeq), 0) FROM CompanyImage) + n.X, :1, REGEXP_SUBSTR(:3, '<MediaURL>([^<]*)</MediaURL>', 1, n.X, '', 1),
    :2, CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP)
  FROM SYSTEM_RANGE(1, 100) n WHERE REGEXP_SUBSTR(:3, '<MediaURL>([^<]*)</MediaURL>', 1, n.X, '', 1) IS NOT NULL;
-- table: CompanyImage
SELECT i.MediaURL, i.CreatedBy, e.EmpName AS UserName FROM CompanyImage i LEFT JOIN Employee e ON e.EmpSeq = i.CreatedBy
  WHERE i.CompanySeq = :1 ORDER BY i.ImageSeq;
