-- Stand-in for the company server (stubs/): the boards of the menu, for app.board.BoardOption(Key, BoardSeq,
-- BoardName, Sort). :1 company seq; :2 language (LanSeq), :3 user seq and :4 are not used.
-- table: Query
SELECT CAST(BoardSeq AS VARCHAR) AS "Key", BoardSeq, BoardName, Sort FROM Board WHERE CompanySeq = :1 ORDER BY Sort, BoardSeq;
