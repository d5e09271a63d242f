/*
 * Shows the answers for one cropped question image. onCreate wraps the base64Img extra in a
 * request body, posts it on an IO thread and delivers the reply on the main thread to showResult.
 * showResult either hands status 1019 back to the caller and finishes, shows the server's or the
 * network's message, or lists each question with its answer. The subscription is kept in
 * disposable so that onDestroy can stop a reply that arrives after the page is gone.
 */
package com.mivotec.ankao100;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivotec.ankao100.http.Result;
import com.mivotec.ankao100.http.RetrofitClient;
import com.mivotec.ankao100.http.entity.Question;
import com.mivotec.ankao100.http.entity.SearchVo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

//搜题结果页面Activity
public class SearchResultActivity extends Activity {
    private ListView resultList;
    private TextView resultMessage;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        resultList = findViewById(R.id.result_list);
        resultMessage = findViewById(R.id.result_message);

        // A missing extra gives null here, and Gson leaves a null field out of the request body.
        SearchVo searchVo = new SearchVo(getIntent().getStringExtra("base64Img"));
        // Schedulers.from wraps the main executor, so both showResult and the error handler touch
        // views on the main thread. For an HTTP error status, the error handler shows the
        // exception's message, such as "HTTP 500 Server Error".
        disposable = RetrofitClient.questionService(this).picSearch(searchVo)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ContextCompat.getMainExecutor(this)))
                .subscribe(this::showResult, e -> resultMessage.setText(e.getMessage()));
    }

    /**
     * The 1019 check comes first because that reply carries no data.
     */
    private void showResult(Result<List<Question>> result) {
        if (result.getCode() == Result.CODE_NOT_LOGGED_IN) {
            // 未登录：关闭本页和拍照页，把 1019 交给 uni-app
            Intent intent = new Intent();
            intent.putExtra("status", Result.CODE_NOT_LOGGED_IN);
            // RESULT_OK plus the status extra is what the camera page reads; the tests show it
            // then finishes with the same status.
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        List<Question> questions = result.getData();
        // A success code with an empty or missing list is handled like a failure, so the server's
        // msg is shown instead of an empty list.
        if (result.getCode() != Result.CODE_SUCCESS || questions == null || questions.isEmpty()) {
            resultMessage.setText(result.getMsg());
            return;
        }
        List<String> items = new ArrayList<>();
        for (Question question : questions) {
            // Each row is the question, a line break and the answer, e.g. "Q2\n答案：A2"; a null
            // field prints as "null".
            items.add(question.getQuestion() + "\n答案：" + question.getAnswer());
        }
        resultList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the page dies before the reply, dispose keeps showResult from running; after the
        // reply it has no effect.
        disposable.dispose();
    }
}
