-- Stand-in for the company server (stubs/): the reader's reaction to a paper. :1 company seq, :2 EmpSeq, :3 paper id,
-- :4 reaction 1-5 (1 good, 2 check, 3 celebrate, 4 sad, 5 go), or 0 to take it back. Answers the paper's reaction count.
DELETE FROM PaperFeedback WHERE PaperId = :3 AND EmpSeq = :2;
INSERT INTO PaperFeedback (PaperId, EmpSeq, FeedbackValue, CreatedAt)
  SELECT PaperId, :2, :4, CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP) FROM Paper WHERE PaperId = :3 AND CompanySeq = :1 AND :4 <> '0';
-- table: Feedback
SELECT COUNT(*) AS FeedbackCount FROM PaperFeedback WHERE PaperId = :3;
