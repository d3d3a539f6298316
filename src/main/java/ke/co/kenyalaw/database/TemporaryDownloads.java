/*
 * Holds one TEMPORARY_DOWNLOADS row: a file's name, path, type, download date and day string, and
 * a download id, in the same column layout as USER_DOWNLOADS. The no-argument constructor lets a
 * row be built empty and filled through setters. The full constructor sets every field but id,
 * which keeps its default of 0.
 */
package ke.co.kenyalaw.database;

import java.util.Date;

public class TemporaryDownloads {


    /**
     * Maps to the AUTOINCREMENT primary key of TEMPORARY_DOWNLOADS.
     */
    long id;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getDownloadDay() {
        return downloadDay;
    }

    public void setDownloadDay(String downloadDay) {
        this.downloadDay = downloadDay;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    String fileName;

    String filePath;

    /**
     * Kept in a nullable INTEGER column, so it may be null.
     */
    Date downloadDate;

    String fileType;

    String downloadDay;

    /**
     * Its column is NOT NULL, so this is always a number, 0 if unset.
     */
    long downloadId;


    public TemporaryDownloads() { }

    public TemporaryDownloads(String fileName,
                              String filePath,
                              Date downloadDate,
                              String fileType,
                              String downloadDay,
                              long downloadId) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.downloadDate = downloadDate;
        this.fileType = fileType;
        this.downloadDay = downloadDay;
        this.downloadId = downloadId;
    }
}
