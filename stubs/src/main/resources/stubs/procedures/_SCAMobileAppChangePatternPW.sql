-- Stand-in for the company server (stubs/): register ("1", with the app's encrypted pattern) or remove ("0") the
-- lock pattern. :1 "U", :2 company seq, :3 user seq, :4 device id, :5 encrypted pattern (empty to remove), :6 "1" or "0".
SET @ok = (SELECT COUNT(*) FROM MobileSecurityPolicy p JOIN Employee e ON e.UserSeq = p.UserSeq
  WHERE e.CompanySeq = :2 AND p.UserSeq = :3 AND p.IsUsePattern = '1' AND (:6 = '0' OR :5 <> ''));
UPDATE MobileSecurityPolicy SET Pattern = CASE WHEN :6 = '1' THEN 'Y' ELSE 'N' END,
  PatternValue = CASE WHEN :6 = '1' THEN :5 END WHERE UserSeq = :3 AND @ok > 0;
-- table: _SCAMobileAppChangePatternPW
SELECT CASE WHEN @ok > 0 THEN '1' ELSE '0' END AS result;
