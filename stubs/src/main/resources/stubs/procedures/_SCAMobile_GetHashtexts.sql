-- Stand-in for the company server (stubs/): the hashtags used in the company's papers. :1 company seq, :2 text to
-- look for (empty for all).
-- table: HashText
SELECT DISTINCT h.HashText FROM PaperHashTag h JOIN Paper p ON p.PaperId = h.PaperId
  WHERE p.CompanySeq = :1 AND (:2 = '' OR LOCATE(LOWER(:2), LOWER(h.HashText)) > 0) ORDER BY h.HashText;
