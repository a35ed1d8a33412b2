-- Stand-in for the company server (stubs/): who voted for what on vote :2 (:1 company seq). Three tables: the options,
-- one row per pick, and everyone who may vote (all who see the paper). A vote that is gone answers an ErrorMessage.
-- table: ErrorMessage
SELECT 'This vote has been deleted.' AS ErrorMessage FROM (VALUES (1)) x
  WHERE NOT EXISTS (SELECT 1 FROM Paper WHERE CompanySeq = :1 AND PaperId = :2);
-- table: VoteItem
SELECT i.VoteId AS VoteID, i.VoteTitle, (SELECT COUNT(*) FROM Vote v WHERE v.PaperId = i.PaperId AND v.VoteId = i.VoteId) AS VoteCount,
  i.VoteLimit FROM VoteItem i JOIN Paper p ON p.PaperId = i.PaperId WHERE p.CompanySeq = :1 AND i.PaperId = :2 ORDER BY i.VoteId;
-- table: Vote
SELECT v.VoteId AS VoteID, v.EmpSeq FROM Vote v JOIN Paper p ON p.PaperId = v.PaperId WHERE p.CompanySeq = :1 AND v.PaperId = :2
  ORDER BY v.VoteId, v.EmpSeq;
-- table: Voter
SELECT e.EmpSeq, e.EmpName AS UserName FROM PaperRow r JOIN Employee e ON e.EmpSeq = r.ViewerSeq
  WHERE r.CompanySeq = :1 AND r.PaperID = :2 AND r.IsVisible = 1 ORDER BY e.EmpSeq;
