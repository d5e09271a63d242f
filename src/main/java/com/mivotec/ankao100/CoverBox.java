/*
 * A custom view that draws a semi-transparent mask over everything except a movable, resizable
 * rectangle, and crops that rectangle out of a bitmap. onMeasure sizes the box from the view's
 * dimensions. Touch events then classify the finger as inside, outside, on an edge or on a corner,
 * and move or resize the box with a 20 px minimum width and height. The float array boxRect
 * accumulates each drag and is copied into the integer rect after every move; onDraw paints that
 * rect and clipImage reads it. clipImage needs setBackgroundImage to have been called with a
 * non-null bitmap, and returns a JPEG data URI of the scaled region.
 */
package com.mivotec.ankao100;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 可拖动调整的截取框，框外区域半透明遮罩。
 */
public class CoverBox extends View implements View.OnTouchListener {
    /**
     * Integer copy of boxRect used for drawing and cropping; it is rebuilt from boxRect after
     * every move, so both describe the same box up to truncation.
     */
    private Rect rect;       // 绘制的矩形框
    /**
     * Kept as floats so small drag deltas accumulate instead of being truncated on each event.
     */
    private float[] boxRect; // 矩形框 左、上、宽、高


    /**
     * Measured size at the last init; onDraw extends the mask to these bounds, and onMeasure
     * compares them with the new size to detect a resize.
     */
    private int windowWidth, windowHeight;
    private Paint paint;
    private Path path;

    private Bitmap backgroundImage;

    /**
     * Chosen once per gesture in touchStart and read by every touchMove; value 1 makes drags do
     * nothing. It keeps its previous value when the down point falls in none of the ten tested
     * regions.
     */
    private int fingerPosition = 0;     //1：框外 / 2：框内 / 3-10：边和角
    /**
     * Down point of the current gesture, used only to classify it.
     */
    private float touchX;
    private float touchY;

    /**
     * Finger position where the last applied move ended. Each move's delta is measured from here,
     * and it is not advanced when a move is blocked at the minimum size.
     */
    private float postX;
    private float postY;
    private Canvas canvas;

    public CoverBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The box is set up again only on the first measure or a new size, so relayouts keep it.
        if (rect == null || windowWidth != getMeasuredWidth() || windowHeight != getMeasuredHeight()) {
            init();
        }
    }

    /**
     * Rebuilds paint, path and the box from the current measured size, which discards any
     * adjustment the user made. Example: a 1080×1920 view gives rect (32, 192, 1047, 422), so
     * boxRect is {32, 192, 1015, 230}.
     */
    private void init() {
        paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));

        path = new Path();

        windowWidth = getMeasuredWidth();
        windowHeight = getMeasuredHeight();
        rect = new Rect((int) (windowWidth * .03),
                (int) (windowHeight * .1),
                (int) (windowWidth * .97),
                (int) (windowHeight * .22));


        boxRect = new float[]{
                rect.left,                                      //left
                rect.top,                                       //top
                rect.right - rect.left,                         //width
                rect.bottom - rect.top,                         //height
        };

        Log.d("onMeasure ", "winW:" + windowWidth + "  winH:" + windowHeight + "rectSize: " + rect.toString());

        // Registered here rather than in the constructor, so touches are handled only once boxRect
        // exists.
        setOnTouchListener(this);
    }

    /**
     * Accepts null to show no image; postInvalidate lets this be called from a thread other than
     * the UI thread.
     */
    public void setBackgroundImage(Bitmap backgroundImage) {
        this.backgroundImage = backgroundImage;
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("canvas宽高", "" + canvas.getWidth() + "-" + canvas.getHeight());
        if (backgroundImage != null) {
            canvas.drawBitmap(backgroundImage, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
        paint.setStyle(Paint.Style.FILL);//设置填满
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setAlpha(125);
        paint.setColor(Color.parseColor("#70000000"));

        // The four rectangles tile all the space outside the box: full-width bands above and below
        // it, and side strips only as tall as the box, so no area is shaded twice.
        canvas.drawRect(0, 0, windowWidth, rect.top, paint);//上
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);//左
        canvas.drawRect(rect.right, rect.top, windowWidth, rect.bottom, paint);//右
        canvas.drawRect(0, rect.bottom, windowWidth, windowHeight, paint);//下

        //绘制框
        paint.setAlpha(0);
        paint.setColor(Color.parseColor("#ff0000"));
        paint.setStrokeWidth(4f);
        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);//上
        canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);//左
        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);//下
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);//右

        //绘制四个角
        float lineLength = (rect.right - rect.left) * .08f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10f);
        path.reset();
        path.moveTo(rect.left + lineLength, rect.top);
        path.lineTo(rect.left, rect.top);
        path.lineTo(rect.left, rect.top + lineLength);
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(rect.right - lineLength, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.top + lineLength);
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(rect.left + lineLength, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.lineTo(rect.left, rect.bottom - lineLength);
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(rect.right, rect.bottom - lineLength);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.right - lineLength, rect.bottom);
        canvas.drawPath(path, paint);

        //描述文字
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        String drawText = "框住更多题干，搜题更准确";

        // The hint's baseline sits 100 px below the box, starting at the box's left edge, so the
        // text moves with the box.
        canvas.drawText(drawText, rect.left, rect.bottom + 100, paint);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                touchEnd(event);
                break;
        }
        return true;
    }


    /**
     * Uses a 26 px band on each side of every edge. A point strictly inside the box shrunk by 26
     * moves it (2), and a point strictly outside the box grown by 26 is ignored (1). The edge
     * bands exclude the corner squares, which are tested last. Example: with left 32, top 192 and
     * width 1015, a touch at (500, 200) lies between 58 and 1021 horizontally and between 166 and
     * 218 vertically, so it grabs the top edge (3).
     */
    private void touchStart(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        //判断手指位置
        if (touchX > boxRect[0] + 26 && touchX < boxRect[0] + boxRect[2] - 26 && touchY > boxRect[1] + 26 && touchY < boxRect[1] + boxRect[3] - 26) {
            //框内
            fingerPosition = 2;
        } else if ((touchX < boxRect[0] - 26) || (touchX > boxRect[0] + boxRect[2] + 26) || (touchY < boxRect[1] - 26) || (touchY > boxRect[1] + boxRect[3] + 26)) {
            //框外
            fingerPosition = 1;
        } else if (touchX > boxRect[0] + 26 && touchX < boxRect[0] + boxRect[2] - 26 && touchY > boxRect[1] - 26 && touchY < boxRect[1] + 26) {
            //上
            fingerPosition = 3;
        } else if (touchX > boxRect[0] + boxRect[2] - 26 && touchX < boxRect[0] + boxRect[2] + 26 && touchY > boxRect[1] + 26 && touchY < boxRect[1] + boxRect[3] - 26) {
            //右
            fingerPosition = 4;
        } else if (touchX > boxRect[0] + 26 && touchX < boxRect[0] + boxRect[2] - 26 && touchY > boxRect[1] + boxRect[3] - 26 && touchY < boxRect[1] + boxRect[3] + 26) {
            //下
            fingerPosition = 5;
        } else if (touchX > boxRect[0] - 26 && touchX < boxRect[0] + 26 && touchY > boxRect[1] + 26 && touchY < boxRect[1] + boxRect[3] - 26) {
            //左
            fingerPosition = 6;
        } else if (touchX > boxRect[0] - 26 && touchX < boxRect[0] + 26 && touchY > boxRect[1] - 26 && touchY < boxRect[1] + 26) {
            //左上
            fingerPosition = 7;

        } else if (touchX > boxRect[0] + boxRect[2] - 26 && touchX < boxRect[0] + boxRect[2] + 26 && touchY > boxRect[1] - 26 && touchY < boxRect[1] + 26) {
            //右上
            fingerPosition = 8;

        } else if (touchX > boxRect[0] - 26 && touchX < boxRect[0] + 26 && touchY > boxRect[1] + boxRect[3] - 26 && touchY < boxRect[1] + boxRect[3] + 26) {
            //左下
            fingerPosition = 9;

        } else if (touchX > boxRect[0] + boxRect[2] - 26 && touchX < boxRect[0] + boxRect[2] + 26 && touchY > boxRect[1] + boxRect[3] - 26 && touchY < boxRect[1] + boxRect[3] + 26) {
            //右下
            fingerPosition = 10;
        }
        // Seeds the move anchor with the down point, so the first move's delta starts from where
        // the finger landed.
        postX = touchX;
        postY = touchY;

    }

    /**
     * Each case applies the finger delta since the last anchor to the edges that were grabbed;
     * then the integer rect is refreshed from boxRect and a redraw is posted. Top and left handles
     * clamp the delta to the size minus 20 so the opposite edge stays put. Right and bottom
     * handles just grow or shrink the size and floor it at 20.
     */
    private void touchMove(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        float offsetX, offsetY;
        switch (fingerPosition) {
            case 1:
                break;
            case 2:
                offsetX = touchX - postX;
                offsetY = touchY - postY;
                boxRect[0] = boxRect[0] + offsetX;
                boxRect[1] = boxRect[1] + offsetY;
                postX = touchX;
                postY = touchY;
                break;
            case 3:
                offsetY = touchY - postY;
                // At the minimum height a downward drag is dropped without moving the anchor, so
                // the box resumes only once the finger comes back above where it stopped. Example:
                // with a height of 100, a 90 px downward drag is clamped to 80, which moves the
                // top by 80 and leaves a height of 20.
                if (boxRect[3] == 20f && offsetY > 0) {
                    break;
                }
                offsetY = Math.min(offsetY, boxRect[3] - 20f);
                boxRect[1] = boxRect[1] + offsetY;
                boxRect[3] = boxRect[3] - offsetY;
                boxRect[3] = boxRect[3] < 20f ? 20f : boxRect[3];
                postX = touchX;
                postY = touchY;
                break;
            case 4:
                offsetX = touchX - postX;
                if (boxRect[2] == 20f && offsetX < 0) {
                    break;
                }
                boxRect[2] = boxRect[2] + offsetX;
                boxRect[2] = boxRect[2] < 20f ? 20f : boxRect[2];
                postX = touchX;
                postY = touchY;
                break;
            case 5:
                offsetY = touchY - postY;
                if (boxRect[3] == 20f && offsetY < 0) {
                    break;
                }
                boxRect[3] = boxRect[3] + offsetY;
                boxRect[3] = boxRect[3] < 20f ? 20f : boxRect[3];
                postX = touchX;
                postY = touchY;
                break;
            case 6:
                offsetX = touchX - postX;
                if (boxRect[2] == 20f && offsetX > 0) {
                    break;
                }
                offsetX = Math.min(offsetX, boxRect[2] - 20f);
                boxRect[0] = boxRect[0] + offsetX;
                boxRect[2] = boxRect[2] - offsetX;
                boxRect[2] = boxRect[2] < 20f ? 20f : boxRect[2];
                postX = touchX;
                postY = touchY;
                break;
            case 7:
                offsetX = touchX - postX;
                offsetY = touchY - postY;
                // The whole corner is blocked when either axis is already at the minimum and is
                // pushed further inward, so neither side moves on that event.
                if ((boxRect[2] == 20f && offsetX > 0) || (boxRect[3] == 20f && offsetY > 0)) {
                    break;
                }
                offsetX = Math.min(offsetX, boxRect[2] - 20f);
                boxRect[0] = boxRect[0] + offsetX;
                boxRect[2] = boxRect[2] - offsetX;
                boxRect[2] = boxRect[2] < 20f ? 20f : boxRect[2];
                offsetY = Math.min(offsetY, boxRect[3] - 20f);
                boxRect[1] = boxRect[1] + offsetY;
                boxRect[3] = boxRect[3] - offsetY;
                boxRect[3] = boxRect[3] < 20f ? 20f : boxRect[3];
                postX = touchX;
                postY = touchY;
                break;
            case 8:
                offsetX = touchX - postX;
                offsetY = touchY - postY;
                if ((boxRect[2] == 20f && offsetX < 0) || (boxRect[3] == 20f && offsetY > 0)) {
                    break;
                }
                boxRect[2] = boxRect[2] + offsetX;
                boxRect[2] = boxRect[2] < 20f ? 20f : boxRect[2];
                offsetY = Math.min(offsetY, boxRect[3] - 20f);
                boxRect[1] = boxRect[1] + offsetY;
                boxRect[3] = boxRect[3] - offsetY;
                boxRect[3] = boxRect[3] < 20f ? 20f : boxRect[3];
                postX = touchX;
                postY = touchY;
                break;
            case 9:
                offsetX = touchX - postX;
                offsetY = touchY - postY;
                if ((boxRect[2] == 20f && offsetX > 0) || (boxRect[3] == 20f && offsetY < 0)) {
                    break;
                }
                offsetX = Math.min(offsetX, boxRect[2] - 20f);
                boxRect[0] = boxRect[0] + offsetX;
                boxRect[2] = boxRect[2] - offsetX;
                boxRect[2] = boxRect[2] < 20f ? 20f : boxRect[2];
                boxRect[3] = boxRect[3] + offsetY;
                boxRect[3] = boxRect[3] < 20f ? 20f : boxRect[3];
                postX = touchX;
                postY = touchY;
                break;
            case 10:
                offsetX = touchX - postX;
                offsetY = touchY - postY;
                if ((boxRect[2] == 20f && offsetX < 0) || (boxRect[3] == 20f && offsetY < 0)) {
                    break;
                }
                boxRect[2] = boxRect[2] + offsetX;
                boxRect[2] = boxRect[2] < 20f ? 20f : boxRect[2];
                boxRect[3] = boxRect[3] + offsetY;
                boxRect[3] = boxRect[3] < 20f ? 20f : boxRect[3];
                postX = touchX;
                postY = touchY;
                break;
        }
        // The casts truncate, so rect.right comes from the truncated left plus the truncated width
        // rather than from the float sum.
        rect.left = (int) boxRect[0];
        rect.top = (int) boxRect[1];
        rect.right = rect.left + (int) boxRect[2];
        rect.bottom = rect.top + (int) boxRect[3];

        postInvalidate();
    }

    /**
     * Only the anchor is cleared; fingerPosition stays set until the next down event reclassifies
     * it.
     */
    private void touchEnd(MotionEvent event) {
        postX = postY = 0;
    }

    /**
     * 截图
     */
    public String clipImage() throws IOException {
        // Maps view pixels to bitmap pixels separately on each axis. Example: a 3000×4000 bitmap
        // in a 1080×1920 view gives ratios of about 2.78 and 2.08, so a box left of 32 starts at
        // bitmap x 88. Bitmap.createBitmap throws IllegalArgumentException if the scaled region
        // does not fit inside the bitmap.
        float widthRatio = 1.0f * backgroundImage.getWidth() / getMeasuredWidth();
        float heightRatio = 1.0f * backgroundImage.getHeight() / getMeasuredHeight();

        return bitmapToBase64(Bitmap.createBitmap(backgroundImage,
                (int) (rect.left * widthRatio), (int) (rect.top * heightRatio),
                (int) ((rect.right - rect.left) * widthRatio), (int) ((rect.bottom - rect.top) * heightRatio)));
    }

    /**
     * Returns null for a null bitmap. An IOException is printed, and the result stays null if it
     * occurs before encoding.
     */
    private static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            if (bitmap != null) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG at quality 60; the prefix below marks the string as a data URI, and NO_WRAP
                // keeps the Base64 on one line.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);

                byteArrayOutputStream.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes afterwards.
                byteArrayOutputStream.close();

                result = "data:image/jpg;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
