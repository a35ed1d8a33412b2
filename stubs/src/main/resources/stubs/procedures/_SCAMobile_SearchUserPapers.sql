-- Stand-in for the company server (stubs/): the papers the reader sees that carry the search :3 (:1 company seq, :2 EmpSeq):
-- "#tag" finds the papers with that hashtag, other text the papers whose text holds it. Newest change first.
-- Blank text answers an ErrorMessage.
-- table: ErrorMessage
SELECT 'Enter a word or a #hashtag to search for.' AS ErrorMessage FROM (VALUES (1)) x WHERE TRIM(:3) = '';
-- table: Paper
SELECT * EXCEPT (ViewerSeq, CompanySeq, SortAt, IsVisible) FROM PaperRow r WHERE CompanySeq = :1 AND ViewerSeq = :2 AND IsVisible = 1
  AND CASE WHEN LEFT(TRIM(:3), 1) = '#'
    THEN EXISTS (SELECT 1 FROM PaperHashTag h WHERE h.PaperId = r.PaperID AND LOWER(h.HashText) = LOWER(TRIM(:3)))
    ELSE LOCATE(LOWER(TRIM(:3)), LOWER(r.Title)) > 0 END
  ORDER BY SortAt DESC, PaperID DESC;
