-- Stand-in for the company server (stubs/): papers of others the reader has not seen since their last change.
-- :1 company seq, :2 EmpSeq, :3 unused. (Seen and UpdatedDate are UTC text of one pattern, so they compare as text.)
-- table: UnreadCount
SELECT COUNT(*) AS UnreadCount FROM PaperRow WHERE CompanySeq = :1 AND ViewerSeq = :2 AND IsVisible = 1 AND IsHidden = 0
  AND CreatedBy <> :2 AND (Seen IS NULL OR Seen < UpdatedDate);
