-- Stand-in for the company server (stubs/): deletes a paper of the reader's own. :1 company seq, :2 EmpSeq, :3 paper id.
-- Another's paper (or none) answers an ErrorMessage.
SET @own = (SELECT COUNT(*) FROM Paper WHERE PaperId = :3 AND CompanySeq = :1 AND CreatedBy = :2);
-- table: ErrorMessage
SELECT Message AS ErrorMessage FROM ServerMessage WHERE Code = 'PAPER_NOT_OWN' AND @own = 0;
DELETE FROM PaperReceiver WHERE PaperId = :3 AND @own = 1;
DELETE FROM PaperUser WHERE PaperId = :3 AND @own = 1;
DELETE FROM PaperFeedback WHERE PaperId = :3 AND @own = 1;
DELETE FROM PaperAttachment WHERE PaperId = :3 AND @own = 1;
DELETE FROM Vote WHERE PaperId = :3 AND @own = 1;
DELETE FROM VoteItem WHERE PaperId = :3 AND @own = 1;
DELETE FROM PaperHashTag WHERE PaperId = :3 AND @own = 1;
DELETE FROM Paper WHERE PaperId = :3 AND @own = 1;
-- table: Paper
SELECT CAST(:3 AS INT) AS PaperID FROM (VALUES (1)) x WHERE @own = 1;
