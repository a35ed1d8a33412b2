-- Stand-in for the company server (stubs/): register ("1", with the app's encrypted key hash) or remove ("0") the
-- fingerprint sign-in. :1 company seq, :2 user seq, :3 device id, :4 encrypted key hash (empty to remove), :5 "1" or "0".
SET @ok = (SELECT COUNT(*) FROM MobileSecurityPolicy p JOIN Employee e ON e.UserSeq = p.UserSeq
  WHERE e.CompanySeq = :1 AND p.UserSeq = :2 AND p.IsUseBio = '1' AND (:5 = '0' OR :4 <> ''));
UPDATE MobileSecurityPolicy SET Bio = CASE WHEN :5 = '1' THEN 'Y' ELSE 'N' END,
  BioValue = CASE WHEN :5 = '1' THEN :4 END WHERE UserSeq = :2 AND @ok > 0;
-- table: _SCAMobileAppChangeBio
SELECT CASE WHEN @ok > 0 THEN '1' ELSE '0' END AS result;
