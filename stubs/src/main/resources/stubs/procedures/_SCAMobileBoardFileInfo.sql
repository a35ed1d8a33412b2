-- Stand-in for the company server (stubs/): the download information of the files uploaded under one working tag:
-- their FileSeq, which a download (_SCAMobileBoardFileDownload) names first. :1 working tag.
-- table: Query
SELECT DISTINCT FileSeq FROM BoardFile WHERE WorkingTag = :1;
