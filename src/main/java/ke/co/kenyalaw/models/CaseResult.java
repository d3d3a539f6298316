package ke.co.kenyalaw.models;

/**
 * One case: its page and its PDF, Word and XML exports. Travels between screens as Gson JSON.
 */
public class CaseResult {
    private String mainUrl;
    private String pdfUrl;
    private String docxUrl;
    private String xmlUrl;

    public CaseResult(String mainUrl, String pdfUrl, String docxUrl, String xmlUrl) {
        this.mainUrl = mainUrl;
        this.pdfUrl = pdfUrl;
        this.docxUrl = docxUrl;
        this.xmlUrl = xmlUrl;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public String getDocxUrl() {
        return docxUrl;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }
}
