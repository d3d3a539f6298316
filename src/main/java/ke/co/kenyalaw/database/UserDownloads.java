/*
 * Holds one USER_DOWNLOADS row for UserDownloadsDAO_Impl. The no-argument constructor and setters
 * fill it when rows are read. The full constructor leaves id at 0, which the DAO's insert turns
 * into NULL.
 */
package ke.co.kenyalaw.database;

import java.util.Date;

public class UserDownloads {
    /**
     * Package-private with no accessor; UserDownloadsDAO_Impl reads and writes it directly.
     */
    long id;
    String fileName;
    String filePath;
    Date downloadDate;
    String fileType;
    String downloadDay;
    long downloadId;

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

    public UserDownloads() {
    }

    public UserDownloads(String fileName, String filePath, Date downloadDate, String fileType, String downloadDay, long downloadId) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.downloadDate = downloadDate;
        this.fileType = fileType;
        this.downloadDay = downloadDay;
        this.downloadId = downloadId;
    }
}
