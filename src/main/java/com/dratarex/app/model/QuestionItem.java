/*
 * A question with its answer and an int Type; the fields are public, so direct writes bypass the
 * setters but reach the same storage.
 */
package com.dratarex.app.model;

public class QuestionItem extends BaseEntity {

    public String Answer;
    public String Question;
    public int Type;

    public String getAnswer() {
        return Answer;
    }

    public String getQuestion() {
        return Question;
    }

    public int getType() {
        return Type;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public void setType(int type) {
        Type = type;
    }
}
