-- Stand-in for the company server (stubs/): one attachment file as the server keeps it (FileData, encrypted, Base64).
-- :1 FileSeq (from _SCAMobileBoardFileInfo), :2 AttachFileSeq, :3 AttachFileNo; :4 file path, :5 real file path,
-- :6 file name and :7 real file name are not used.
-- table: Query
SELECT FileName, FileSize, Content AS FileData FROM BoardFile WHERE FileSeq = :1 AND AttachFileSeq = :2 AND AttachFileNo = :3;
