/*
 * Holds one assessment entry: string id, title, content, image URL, type and URL, plus an int
 * person count. Each field has a getter and setter that copy the value in or out with no checks.
 */
package com.elderel.data;

/**
 * 孕期测评解析数据
 * */
public class GListData {


    private String assessType;

    private String assessId;
    private String assessTitle;
    private String assessContent;
    private String assessImageUrl;
    /**
     * Starts at 0 until set, while the string fields start as null.
     */
    private int assessPersonNumber;
    private String assessUrl;

    public String getAssessId() {
        return assessId;
    }

    public void setAssessId(String assessId) {
        this.assessId = assessId;
    }

    public String getAssessTitle() {
        return assessTitle;
    }

    public void setAssessTitle(String assessTitle) {
        this.assessTitle = assessTitle;
    }

    public String getAssessContent() {
        return assessContent;
    }

    public void setAssessContent(String assessContent) {
        this.assessContent = assessContent;
    }

    public String getAssessImageUrl() {
        return assessImageUrl;
    }

    public void setAssessImageUrl(String assessImageUrl) {
        this.assessImageUrl = assessImageUrl;
    }

    public int getAssessPersonNumber() {
        return assessPersonNumber;
    }

    public void setAssessPersonNumber(int assessPersonNumber) {
        this.assessPersonNumber = assessPersonNumber;
    }

    public String getAssessType() {
        return assessType;
    }

    public void setAssessType(String assessType) {
        this.assessType = assessType;
    }

    public String getAssessUrl() {
        return assessUrl;
    }

    public void setAssessUrl(String assessUrl) {
        this.assessUrl = assessUrl;
    }
}
