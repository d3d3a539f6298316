package ke.co.kenyalaw.utils;

import android.webkit.MimeTypeMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ke.co.kenyalaw.models.CaseResult;

public class Utilities {

    /**
     * A case link such as .../caselaw/cases/view/123456/ has its exports at
     * .../caselaw/cases/export/123456/pdf (and docx, xml) on the same host.
     */
    public static CaseResult generateCaseResult(String link) {
        String export = link.replaceFirst("/view/([^/?#]+).*$", "/export/$1/");
        if (!export.endsWith("/")) {
            export += "/";
        }
        return new CaseResult(link, export + "pdf", export + "docx", export + "xml");
    }

    /**
     * Wraps the judgement markup in a complete page that fits a phone screen.
     */
    public static String createHtml(String judgement) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "</head>\n<body>\n" + judgement + "\n</body>\n</html>";
    }

    /**
     * A stamp to the second that is safe in a file name, e.g. 2026-12-16_19-05-30.
     */
    public static String dateFormatFile(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(date);
    }

    public static String dateFormatDownloadDate(Date date) {
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US).format(date);
    }

    public static String getMimeTypeFromFileExtesion(String extension) {
        switch (extension) {
            case "pdf":
                return "application/pdf";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            default:
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
    }
}
