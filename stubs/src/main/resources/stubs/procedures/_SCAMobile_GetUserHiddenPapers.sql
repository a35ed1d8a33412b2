-- Stand-in for the company server (stubs/): the papers the reader has hidden, newest first. :1 company seq, :2 EmpSeq.
-- table: Paper
SELECT * EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible) FROM PaperRow
  WHERE CompanySeq = :1 AND ViewerSeq = :2 AND IsVisible = 1 AND IsHidden = 1 ORDER BY SortAt DESC, PaperID DESC;
