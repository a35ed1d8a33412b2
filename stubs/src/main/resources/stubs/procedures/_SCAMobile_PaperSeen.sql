-- Stand-in for the company server (stubs/): records papers seen. :1 company seq, :2 EmpSeq, :3 XML
-- "<Seen><PaperId>N</PaperId><UpdateTime>yyyy-MM-dd HH:mm:ss.SSS</UpdateTime></Seen>..." (UpdateTime: the version
-- seen). A receiver's seen time is kept in PaperReceiver (where reminders look), anyone else's in PaperUser.
UPDATE PaperReceiver r SET SeenAt = CAST(REGEXP_SUBSTR(:3, '<PaperId>' || r.PaperId || '</PaperId><UpdateTime>([^<]*)</UpdateTime>', 1, 1, '', 1) AS TIMESTAMP)
  WHERE r.EmpSeq = :2 AND LOCATE('<PaperId>' || r.PaperId || '</PaperId>', :3) > 0;
MERGE INTO PaperUser u USING (SELECT p.PaperId, CAST(:2 AS INT) AS EmpSeq,
    CAST(REGEXP_SUBSTR(:3, '<PaperId>' || p.PaperId || '</PaperId><UpdateTime>([^<]*)</UpdateTime>', 1, 1, '', 1) AS TIMESTAMP) AS SeenAt
    FROM Paper p WHERE p.CompanySeq = :1 AND LOCATE('<PaperId>' || p.PaperId || '</PaperId>', :3) > 0
    AND NOT EXISTS (SELECT 1 FROM PaperReceiver r WHERE r.PaperId = p.PaperId AND r.EmpSeq = :2)) s
  ON u.PaperId = s.PaperId AND u.EmpSeq = s.EmpSeq
  WHEN MATCHED THEN UPDATE SET SeenAt = s.SeenAt WHEN NOT MATCHED THEN INSERT (PaperId, EmpSeq, SeenAt) VALUES (s.PaperId, s.EmpSeq, s.SeenAt);
-- table: Seen
SELECT PaperID, Seen FROM PaperRow WHERE CompanySeq = :1 AND ViewerSeq = :2 AND LOCATE('<PaperId>' || PaperID || '</PaperId>', :3) > 0;
