-- Stand-in for the company server (stubs/): the feed. :1 company seq, :2 reader's EmpSeq, :3 filter (0 all, 1 received
-- from others, 2 official, 3 sent by the reader; hidden papers are left out), :4 cursor lastPaperDate (UTC, the app
-- sends "yyyy/MM/dd HH:mm"; empty for the first page), :5 paging "1" / "0".
-- Newest first by last change. Paging "1": a page of 10 not newer than the cursor's minute (the cursor's own paper
-- comes again; the app skips ids it has). Paging "0": the first 10, or with a cursor every paper down to it (refresh).
SET @cursor = DATE_TRUNC('MINUTE', CAST(REPLACE(NULLIF(:4, ''), '/', '-') AS TIMESTAMP));
-- table: Paper
SELECT * EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible) FROM PaperRow
  WHERE CompanySeq = :1 AND ViewerSeq = :2 AND IsVisible = 1 AND IsHidden = 0
  AND (:3 = '0' OR (:3 = '1' AND CreatedBy <> :2) OR (:3 = '2' AND IsOfficial = 1) OR (:3 = '3' AND CreatedBy = :2))
  AND (@cursor IS NULL OR (:5 = '1' AND DATE_TRUNC('MINUTE', SortAt) <= @cursor) OR (:5 <> '1' AND DATE_TRUNC('MINUTE', SortAt) >= @cursor))
  ORDER BY SortAt DESC, PaperID DESC FETCH FIRST CASE WHEN @cursor IS NOT NULL AND :5 <> '1' THEN 100000 ELSE 10 END ROWS ONLY;
