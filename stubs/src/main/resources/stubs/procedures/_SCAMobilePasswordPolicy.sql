-- Stand-in for the company server (stubs/): the password policy and its text. :1 company seq, :2 user seq.
-- table: _TCAPasswordPolicy
SELECT PwdMixed, PwdMinLen, MaxLoginFailCnt, MaxLoginFailToMin, PwdHistoryCnt, SendPwd, AdminMailAddr,
  REPLACE(REPLACE(m.Message, '@LEN', PwdMinLen), '@DAYS', PwdValidDay) AS PolicyMessage
  FROM PasswordPolicy JOIN ServerMessage m ON m.Code = CASE WHEN PwdMixed = 1 THEN 'POLICY_MIXED' ELSE 'POLICY' END
  WHERE CompanySeq = :1;
