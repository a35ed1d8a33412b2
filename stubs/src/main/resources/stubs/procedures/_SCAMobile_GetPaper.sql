-- Stand-in for the company server (stubs/): one paper as the reader sees it, with the reader's remark. :1 company seq,
-- :2 EmpSeq, :3 paper id.
-- table: Paper
SELECT r.* EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible), m.Remarks FROM PaperRow r
  LEFT JOIN PaperRemark m ON m.PaperId = r.PaperID AND m.EmpSeq = r.ViewerSeq
  WHERE r.CompanySeq = :1 AND r.ViewerSeq = :2 AND r.IsVisible = 1 AND r.PaperID = :3;
