/*
 * Holds one stored answer to a question, together with who created and last updated it and when,
 * all as String fields.
 */
package com.pellarex.sincere.hospice.object;

/**
 * The response given to a clinical instruction question (GetPathwayResponseByQuestionId).
 */
public class QuestionResponse {
    /**
     * Audit fields are text as received; no date parsing happens here.
     */
    private String createDate;
    private String createUserId;
    private String lastUpdateAppName;
    private String lastUpdateDate;
    private String lastUpdateUserId;
    /**
     * The question text travels with its response, so both can be shown from this object alone.
     */
    private String question;
    private String response;
    private String visitPathRId;
    /**
     * Id of the question this response answers; getVisitPathwayQId is its only read path here.
     */
    private String visitPathwayQId;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getLastUpdateAppName() {
        return lastUpdateAppName;
    }

    public void setLastUpdateAppName(String lastUpdateAppName) {
        this.lastUpdateAppName = lastUpdateAppName;
    }

    /**
     * lastUpdateDate has a setter but no getter in this class, so it can be filled but not read
     * back through an accessor.
     */
    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public void setLastUpdateUserId(String lastUpdateUserId) {
        this.lastUpdateUserId = lastUpdateUserId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * visitPathRId likewise has only a setter here.
     */
    public void setVisitPathRId(String visitPathRId) {
        this.visitPathRId = visitPathRId;
    }

    public String getVisitPathwayQId() {
        return visitPathwayQId;
    }

    public void setVisitPathwayQId(String visitPathwayQId) {
        this.visitPathwayQId = visitPathwayQId;
    }
}
