-- Stand-in for the company server (stubs/): sign-in.
-- :1 login id, :2 password (type 1) or the app's encrypted pattern (3) / key (5), :3 login type
-- (1 password, 2 automatic, 3 pattern, 5 fingerprint; 0 the lock screen's check of the device that signed in last,
-- which answers the user's tables with Result 'locked'), :4 device id, :5 the fAppID of the invitation chosen, :6 the
-- code sent by SMS.
SET @uid = (SELECT e.UserSeq FROM Employee e JOIN MobileSecurityPolicy p ON p.UserSeq = e.UserSeq WHERE e.LoginId = :1
  AND ((:3 = '1' AND e.Password = :2) OR (:3 = '2' AND p.IsUseAutoLogin = '1')
    OR (:3 = '3' AND p.Pattern = 'Y' AND p.PatternValue = :2) OR (:3 = '5' AND p.Bio = 'Y' AND p.BioValue = :2) OR (:3 = '0' AND p.DeviceId = :4)));
-- [E2] An ID invited by more than one company gets their list (Result 'invites') until it names one (:5), whose employee
-- record it then signs in as.
SET @login = @uid;
SET @uid = CASE WHEN :5 <> '' THEN (SELECT i.UserSeq FROM Invitation i JOIN Employee e ON e.UserSeq = i.UserSeq
    WHERE i.LoginId = :1 AND CAST(e.CompanySeq AS VARCHAR) = :5 AND @login IS NOT NULL)
  WHEN :3 = '1' AND (SELECT COUNT(*) FROM Invitation WHERE LoginId = :1) > 1 THEN NULL ELSE @uid END;
SET @state = CASE WHEN @login IS NOT NULL AND @uid IS NULL AND :5 = '' THEN 'invites' END;
-- [E2] A password sign-in from a device other than the last one, where the user's policy asks for it, gets Result
-- 'verify' and a new 6-digit code by SMS (written to SmsOutbox) until it sends that code (:6); a wrong code fails.
SET @state = COALESCE(@state, (SELECT CASE WHEN :6 = '' THEN 'verify' WHEN COALESCE(SmsCode, '') <> :6 THEN 'wrongCode' END
  FROM MobileSecurityPolicy WHERE UserSeq = @uid AND :3 = '1' AND IsUseSmsCode = '1' AND COALESCE(DeviceId, '') <> :4));
UPDATE MobileSecurityPolicy SET SmsCode = LPAD(CAST(CAST(FLOOR(RAND() * 1000000) AS INT) AS VARCHAR), 6, '0') WHERE UserSeq = @uid AND @state = 'verify';
INSERT INTO SmsOutbox SELECT e.HPNo, 'Code:' || p.SmsCode || ' is your EverWork sign-in code.', CURRENT_TIMESTAMP
  FROM Employee e JOIN MobileSecurityPolicy p ON p.UserSeq = e.UserSeq WHERE e.UserSeq = @uid AND @state = 'verify';
SET @uid = CASE WHEN @state IS NULL THEN @uid END;
UPDATE MobileSecurityPolicy SET SmsCode = NULL WHERE UserSeq = @uid;
SET @cid = COALESCE((SELECT CompanySeq FROM Employee WHERE UserSeq = @uid), (SELECT CompanySeq FROM Employee WHERE LoginId = :1));
UPDATE MobileSecurityPolicy SET LastLoginType = :3, DeviceId = :4 WHERE UserSeq = @uid AND :3 <> '0';
-- table: _TCAPasswordPolicy
SELECT PwdMixed, PwdMinLen, MaxLoginFailCnt, MaxLoginFailToMin, PwdHistoryCnt, SendPwd, AdminMailAddr
  FROM PasswordPolicy WHERE CompanySeq = @cid;
-- table: _SCAGetLogin
SELECT e.UserSeq, e.LoginId AS UserId, e.EmpName AS UserName, e.Email, e.EmpSeq, e.EmpId, e.EmpName, e.CompanySeq,
  c.CompanyName, c.DsnBis AS Dsn, c.FileServerDir, e.UserType, FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyyMMddHHmmss') AS LoginDateTime
  FROM Employee e JOIN Company c ON c.CompanySeq = e.CompanySeq WHERE e.UserSeq = @uid;
-- table: _SCAGetLogin1
SELECT e.UserSeq AS LoginSeq, e.LoginId AS LoginID, '1' AS PasswordType, pp.PwdValidDay,
  FORMATDATETIME(e.PwdChgDate, 'yyyyMMdd') AS UserPwdChgDate, pp.PwdInfoDay
  FROM Employee e JOIN PasswordPolicy pp ON pp.CompanySeq = e.CompanySeq WHERE e.UserSeq = @uid;
-- table: _SCAGetLogin3
SELECT 158001 AS DBType, DsnOper AS Dsn FROM Company WHERE CompanySeq = @cid AND @uid IS NOT NULL
UNION ALL SELECT 158002, DsnBis FROM Company WHERE CompanySeq = @cid AND @uid IS NOT NULL;
-- table: _SCOMGetLogin
SELECT d.DeptSeq, d.DeptName, d.DeptSeq AS WkDeptSeq, d.DeptName AS WkDeptName, e.PosSeq, e.PosName, e.HPNo
  FROM Employee e JOIN Department d ON d.DeptSeq = e.DeptSeq WHERE e.UserSeq = @uid;
-- table: _SCOMGetLogin1
SELECT EnvSeq, EnvValue FROM CompanyEnv WHERE CompanySeq = @cid AND @uid IS NOT NULL;
-- table: _TCACompany1
SELECT CompanySeq, CompanyName, UserLoginType, IsBlockUpdate, IsBlockService,
  COALESCE((SELECT FORMATDATETIME(MAX(UpdatedAt), 'yyyyMMddHHmmss') FROM BeaconEvent WHERE CompanySeq = @cid), 'NULL') AS BeaconUpdateTime
  FROM Company WHERE CompanySeq = @cid AND @uid IS NOT NULL;
-- table: _TCAMobileSecurityPolicy
SELECT LastLoginType, IsUseAutoLogin, IsUsePattern, Pattern, IsUseBio, Bio, IsUsePwdChange, LockMinutes FROM MobileSecurityPolicy WHERE UserSeq = @uid;
-- table: _SCAMobileAppLoginValidation
SELECT CASE WHEN @state IN ('invites', 'verify') THEN @state
    WHEN @uid IS NULL THEN 'failure' WHEN :3 = '0' THEN 'locked' WHEN e.PwdTemp = '1' THEN 'changePassWord'
    WHEN pp.PwdValidDay > 0 AND DATEDIFF('DAY', e.PwdChgDate, CURRENT_DATE) > pp.PwdValidDay THEN 'expired' ELSE 'success' END AS Result,
  CASE WHEN @uid IS NOT NULL THEN '0' WHEN :3 = '5' THEN '2' ELSE '1' END AS ResultMessage,
  (SELECT HPNo FROM Employee WHERE UserSeq = @login AND @state = 'invites') AS PhoneNo
  FROM (SELECT 1 AS One) x LEFT JOIN Employee e ON e.UserSeq = @uid LEFT JOIN PasswordPolicy pp ON pp.CompanySeq = e.CompanySeq;
-- table: ErrorMessage
SELECT Message AS ErrorMessage FROM ServerMessage
  WHERE Code = CASE WHEN @state = 'wrongCode' THEN 'SMS_CODE_WRONG' WHEN @state IS NULL THEN 'LOGIN_FAILED' END AND @uid IS NULL;
-- table: Invites
SELECT CAST(c.CompanySeq AS VARCHAR) AS fAppID, 'EverWork' AS appName, c.CompanyName AS name,
  DATEDIFF('MILLISECOND', TIMESTAMP '1970-01-01 00:00:00', i.InvitedAt) AS fInvitedDate, e.EmpName AS userName
  FROM Invitation i JOIN Employee e ON e.UserSeq = i.UserSeq JOIN Company c ON c.CompanySeq = e.CompanySeq
  WHERE i.LoginId = :1 AND @state = 'invites' ORDER BY i.InvitedAt;
