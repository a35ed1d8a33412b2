-- Stand-in for the company server (stubs/): the attachments of one board post, for app.board.BoardDetailFragment.
-- :1 the post's FileSeq.
-- table: Query
SELECT WorkingTag, AttachFileSeq, AttachFileNo, IsRepFile, FilePath, FileName, RealFilePath, RealFileName, FileExt, FileSize,
  FileSeq AS AttachFileConstSeq, Remark, FORMATDATETIME(UploadedAt, 'yyyy-MM-dd''T''HH:mm:ss.SSS') AS FileUploadDateTime
  FROM BoardFile WHERE FileSeq = :1 ORDER BY AttachFileSeq, AttachFileNo;
