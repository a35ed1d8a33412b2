package app.model;

import java.io.Serializable;

/**
 * One attachment row of a board post; the constructor takes the "Query" table's columns in
 * BoardDetailFragment's order.
 */
public class Attachment implements Serializable {
    private String workingTag, attachFileSeq, attachFileNo, isRepFile, filePath, fileName, realFilePath,
            realFileName, fileExt, fileSize, attachFileConstSeq, remark, fileUploadDateTime;

    public Attachment(String workingTag, String attachFileSeq, String attachFileNo, String isRepFile, String filePath,
                      String fileName, String realFilePath, String realFileName, String fileExt, String fileSize,
                      String attachFileConstSeq, String remark, String fileUploadDateTime) {
        this.workingTag = workingTag;
        this.attachFileSeq = attachFileSeq;
        this.attachFileNo = attachFileNo;
        this.isRepFile = isRepFile;
        this.filePath = filePath;
        this.fileName = fileName;
        this.realFilePath = realFilePath;
        this.realFileName = realFileName;
        this.fileExt = fileExt;
        this.fileSize = fileSize;
        this.attachFileConstSeq = attachFileConstSeq;
        this.remark = remark;
        this.fileUploadDateTime = fileUploadDateTime;
    }

    public String getWorkingTag() { return workingTag; }
    public String getAttachFileSeq() { return attachFileSeq; }
    public String getAttachFileNo() { return attachFileNo; }
    public String getFilePath() { return filePath; }
    public String getFileName() { return fileName; }
    public String getRealFilePath() { return realFilePath; }
    public String getRealFileName() { return realFileName; }
    public String getFileSize() { return fileSize; }
}
