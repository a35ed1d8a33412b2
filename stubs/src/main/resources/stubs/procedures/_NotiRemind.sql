-- Stand-in for the company server (stubs/): notification service, OperationType 3, remind the Receivers
-- (rows of ParamList) who have not seen paper :PaperId.
INSERT INTO Notification (PaperId, UserSeq, OperationType, Body, CreatedBy, CreatedAt)
  SELECT r.PaperId, r.UserSeq, 3, :NotiBody, NULLIF(:CreatedBy, ''), CURRENT_TIMESTAMP FROM PaperReceiver r
  JOIN ParamList l ON l.Name = 'Receivers' AND CAST(l.Item AS INT) = r.UserSeq WHERE r.PaperId = :PaperId AND r.SeenAt IS NULL;
-- table: Remind
SELECT COUNT(*) AS NotifiedCount FROM Notification WHERE PaperId = :PaperId AND OperationType = 3;
