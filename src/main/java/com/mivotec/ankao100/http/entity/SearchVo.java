/*
 * Gson writes the one field, giving a body like {"base64Img":"data:..."}.
 */
package com.mivotec.ankao100.http.entity;

/**
 * 搜题请求体：截取的题干图片（base64 JPEG data URI）。
 */
public class SearchVo {
    private String base64Img;

    public SearchVo(String base64Img) {
        this.base64Img = base64Img;
    }
}
