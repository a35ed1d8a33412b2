-- Stand-in for the company server (stubs/): log out of this device. :1 (empty), :2 company seq, :3 user seq, :4 device id.
-- The device is forgotten, so the lock screen's check no longer names the user, and automatic sign-in stops.
SET @n = (SELECT COUNT(*) FROM MobileSecurityPolicy p JOIN Employee e ON e.UserSeq = p.UserSeq
  WHERE e.CompanySeq = :2 AND p.UserSeq = :3 AND p.DeviceId = :4);
UPDATE MobileSecurityPolicy SET DeviceId = NULL, LastLoginType = CASE WHEN LastLoginType = '2' THEN '1' ELSE LastLoginType END
  WHERE UserSeq = :3 AND DeviceId = :4 AND @n > 0;
-- table: _SCAMobileAppChangeLogOutIsAuto
SELECT CASE WHEN @n > 0 THEN '1' ELSE '0' END AS result;
