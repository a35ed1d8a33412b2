-- Stand-in for the company server (stubs/): one paper with its reactions. :1 company seq, :2 EmpSeq, :3 paper id.
-- table: Paper
SELECT * EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible) FROM PaperRow
  WHERE CompanySeq = :1 AND ViewerSeq = :2 AND IsVisible = 1 AND PaperID = :3;
