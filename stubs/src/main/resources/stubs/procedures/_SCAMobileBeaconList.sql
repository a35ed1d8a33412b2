-- Stand-in for the company server (stubs/): the company's beacon rules. :1 company seq.
-- table: _SCAMobileBeaconList
SELECT BeaconSeq, BeaconValueSeq, BeaconId, BeaconType, EventSeq, TypeSeq, PgmSeq, ExecuteMethod, NotiMessage, UsingYn, NotiYn,
  EventValidityTime FROM BeaconEvent WHERE CompanySeq = :1 ORDER BY BeaconSeq, BeaconValueSeq;
