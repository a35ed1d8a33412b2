-- Stand-in for the company server (stubs/): one page of board posts, notices first, then newest first.
-- :1 company seq, :2 language (LanSeq, not used), :3 user seq (not used), :4 board seq ("0" every board of the
-- company), :5 text to look for in title or body (empty for all), :6 page size, :7 page (from 1).
-- table: Query
SELECT i.BoardSeq, b.BoardName, i.ItemSeq AS Seq, i.CategoryName, i.Title, i.Body,
  FORMATDATETIME(i.CreatedAt, 'yyyy-MM-dd''T''HH:mm:ss.SSS') AS BegDateTime, i.CreatedBy AS UserSeq, i.FileSeq,
  i.CreatedBy AS LastUserSeq, FORMATDATETIME(i.CreatedAt, 'yyyy-MM-dd''T''HH:mm:ss.SSS') AS LastDateTime, i.IsNotice,
  e.LoginId AS UserId, e.EmpName AS UserName, e.DeptSeq
  FROM BoardItem i JOIN Board b ON b.BoardSeq = i.BoardSeq LEFT JOIN Employee e ON e.UserSeq = i.CreatedBy
  WHERE b.CompanySeq = :1 AND (:4 = '0' OR i.BoardSeq = :4)
  AND (:5 = '' OR LOCATE(LOWER(:5), LOWER(i.Title)) > 0 OR LOCATE(LOWER(:5), LOWER(i.Body)) > 0)
  ORDER BY i.IsNotice DESC, i.CreatedAt DESC, i.ItemSeq DESC
  OFFSET (CAST(:7 AS INT) - 1) * CAST(:6 AS INT) ROWS FETCH NEXT CAST(:6 AS INT) ROWS ONLY;
