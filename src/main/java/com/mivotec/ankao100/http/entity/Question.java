/*
 * Gson fills one search hit; either field is null when the reply omits it.
 */
package com.mivotec.ankao100.http.entity;

public class Question {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
