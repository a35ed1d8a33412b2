-- Stand-in for the company server (stubs/): notification service, OperationType 1, a new paper.
-- Named parameters are the posted JSON's fields; the Receivers (user seqs) are rows of ParamList.
SET @pid = (SELECT COALESCE(MAX(PaperId), 0) + 1 FROM Paper);
INSERT INTO Paper (PaperId, CompanySeq, Type, IsOfficial, NotiYN, Body, CreatedBy, CreatedAt)
  VALUES (@pid, NULLIF(:CompanySeq, ''), NULLIF(:Type, ''), NULLIF(:IsOfficial, ''), NULLIF(:NotiYN, ''), :NotiBody, NULLIF(:CreatedBy, ''), CURRENT_TIMESTAMP);
INSERT INTO PaperReceiver (PaperId, UserSeq) SELECT DISTINCT @pid, CAST(Item AS INT) FROM ParamList WHERE Name = 'Receivers';
INSERT INTO Notification (PaperId, UserSeq, OperationType, Body, CreatedBy, CreatedAt)
  SELECT @pid, UserSeq, 1, :NotiBody, NULLIF(:CreatedBy, ''), CURRENT_TIMESTAMP FROM PaperReceiver WHERE PaperId = @pid AND :NotiYN = '1';
-- table: Paper
SELECT PaperId, CompanySeq, Type, IsOfficial, NotiYN, Body, CreatedBy, FORMATDATETIME(CreatedAt, 'yyyyMMddHHmmss') AS CreatedAt
  FROM Paper WHERE PaperId = @pid;
