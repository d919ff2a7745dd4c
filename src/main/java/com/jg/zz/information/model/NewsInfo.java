/*
 * Serializable data holder for one news item, as filled by Gson from the news service replies. The
 * capitalised field names match the reply's JSON keys, because Gson maps keys to fields by name by
 * default. Error is only set by the list fetch when the service replies with an error object, and
 * the other fields then keep their default values.
 */
package com.jg.zz.information.model;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻信息
 */

public class NewsInfo implements Serializable{

    /**
     * Non-null only on the failure path of getAllNewsInfo.
     */
    private String Error;
    private int Id;
    private String Title;
    private String Short;
    private String StartTime;
    private String EndTime;
    private String PictureUrl;
    /**
     * Shown as text by MyNewsAdapter.
     */
    private int ReviewCount;
    private int FileSizeCount;
    /**
     * Kept as the service's string and displayed without parsing.
     */
    private String CreateTime;

    /**
     * Has no getter or setter, so it can only be filled by Gson from a matching newsFiles key.
     */
    private List<NewsFile> newsFiles;

    public String getCreateTime() {
        return CreateTime;
    }

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getShort() {
        return Short;
    }

    public void setShort(String Short) {
        this.Short = Short;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public String getPictureUrl() {
        return PictureUrl;
    }

    public void setPictureUrl(String PictureUrl) {
        this.PictureUrl = PictureUrl;
    }

    public int getReviewCount() {
        return ReviewCount;
    }

    public void setReviewCount(int ReviewCount) {
        this.ReviewCount = ReviewCount;
    }

    @Override
    public String toString() {
        // Error and newsFiles are left out of this text.
        return "NewsInfo{" +
                "Id=" + Id +
                ", Title='" + Title + '\'' +
                ", Short='" + Short + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", PictureUrl='" + PictureUrl + '\'' +
                ", ReviewCount=" + ReviewCount +
                ", FileSizeCount=" + FileSizeCount +
                ", CreateTime='" + CreateTime + '\'' +
                '}';
    }

    public int getFileSizeCount() {
        return FileSizeCount;
    }

    public void setFileSizeCount(int fileSizeCount) {
        FileSizeCount = fileSizeCount;
    }
}
