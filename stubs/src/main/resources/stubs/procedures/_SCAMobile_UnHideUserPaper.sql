-- Stand-in for the company server (stubs/): the reader's paper is no longer hidden. :1 company seq, :2 EmpSeq, :3 paper id.
-- Answers the paper as the reader now sees it.
UPDATE PaperUser SET HiddenAt = NULL WHERE PaperId = :3 AND EmpSeq = :2;
-- table: Paper
SELECT * EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible) FROM PaperRow WHERE CompanySeq = :1 AND ViewerSeq = :2 AND PaperID = :3;
