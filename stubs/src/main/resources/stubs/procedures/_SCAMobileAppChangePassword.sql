-- Stand-in for the company server (stubs/): password change.
-- :1 company seq, :2 user seq, :3 current password, :4 new password, :5 its confirmation.
SET @code = CASE WHEN NOT EXISTS (SELECT 1 FROM Employee WHERE CompanySeq = :1 AND UserSeq = :2 AND Password = :3) THEN 'PWD_OLD_WRONG'
  WHEN :4 <> :5 THEN 'PWD_CONFIRM'
  WHEN :4 = :3 THEN 'PWD_SAME'
  WHEN LENGTH(:4) < (SELECT PwdMinLen FROM PasswordPolicy WHERE CompanySeq = :1) THEN 'PWD_SHORT'
  WHEN (SELECT PwdMixed FROM PasswordPolicy WHERE CompanySeq = :1) = 1 AND NOT (REGEXP_LIKE(:4, '[A-Za-z]') AND REGEXP_LIKE(:4, '[0-9]')) THEN 'PWD_MIXED'
  ELSE 'PWD_CHANGED' END;
UPDATE Employee SET Password = :4, PwdChgDate = CURRENT_DATE, PwdTemp = '0' WHERE @code = 'PWD_CHANGED' AND CompanySeq = :1 AND UserSeq = :2;
-- table: _SCAMobileAppChangePassword
SELECT CASE WHEN @code = 'PWD_CHANGED' THEN '1' ELSE '0' END AS Result, Message AS ResultMessage FROM ServerMessage WHERE Code = @code;
