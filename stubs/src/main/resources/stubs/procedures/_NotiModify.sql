-- Stand-in for the company server (stubs/): notification service, OperationType 2, a changed paper (:PaperId).
UPDATE Paper SET Body = :NotiBody, IsOfficial = COALESCE(NULLIF(:IsOfficial, ''), IsOfficial), NotiYN = COALESCE(NULLIF(:NotiYN, ''), NotiYN)
  WHERE PaperId = :PaperId;
INSERT INTO Notification (PaperId, UserSeq, OperationType, Body, CreatedBy, CreatedAt)
  SELECT PaperId, UserSeq, 2, :NotiBody, NULLIF(:CreatedBy, ''), CURRENT_TIMESTAMP FROM PaperReceiver WHERE PaperId = :PaperId AND :NotiYN = '1';
-- table: Paper
SELECT PaperId, CompanySeq, Type, IsOfficial, NotiYN, Body, CreatedBy, FORMATDATETIME(CreatedAt, 'yyyyMMddHHmmss') AS CreatedAt
  FROM Paper WHERE PaperId = :PaperId;
