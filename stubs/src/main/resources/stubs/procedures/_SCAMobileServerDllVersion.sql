-- Stand-in for the company server (stubs/): the version of the server's mobile procedures, which gates the lock
-- screen's pattern (1+), fingerprint (2+) and password change (1+). :1 company seq.
-- table: _SCAMobileServerDllVersion
SELECT ServerDllVersion FROM Company WHERE CompanySeq = :1;
