/*
 * Shows one bus line near the user as a vertical list of station rows (the current station,
 * sometimes one intermediate station, and the destination) and draws a connector line with station
 * icons to their left. setData and setSearchKeyWord supply the input, then refreshView removes the
 * old rows and picks a StyleStrategy from the comma-separated station-name lists and the keyword.
 * The strategy adds the TextView rows, and dispatchDraw calls it again after the children are
 * drawn to paint lines and icons at each row's vertical centre. Keyword matches in station names
 * are coloured red and count suffixes grey.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.communityreport.NearbyLineData;
import com.draronia.abbus.util.UIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Layout state lives in the outer class; the private strategy classes only choose which rows are
 * added and how the connector between them is drawn.
 */
public class NearByLineItemsPanel extends LinearLayout {

    /**
     * Decoded once when the class loads, through the application's resources, and shared by every
     * panel instance; draw code centres each icon on a row's midpoint using its pixel width and
     * height.
     */
    private static Bitmap mLocateStationBm = BitmapFactory.decodeResource(AbbusApplication.getInstance().getResources(), R.drawable.icon_local_station);
    private static Bitmap mNextStationBm = BitmapFactory.decodeResource(AbbusApplication.getInstance().getResources(), R.drawable.icon_next_station);
    private static Bitmap mEndStationBm = BitmapFactory.decodeResource(AbbusApplication.getInstance().getResources(), R.drawable.icon_end_station);
    /**
     * Null until the first refreshView, so dispatchDraw draws only children before then.
     */
    private StyleStrategy mStyleStrategy;
    /**
     * LINE_WIDTH converted to pixels in init and used as the stroke width for every connector
     * line.
     */
    private int mLineWidth;
    private NearbyLineData mData;
    /**
     * These three fields are written by the add*View methods and read by the strategies' draw;
     * refreshView does not clear them, so each strategy's draw reads only the views its own fill
     * method assigns.
     */
    private TextView mLocateTextView;
    private TextView mNextStatoinView;
    private TextView mEndStationView;
    /**
     * Null or blank means no keyword: no red highlight, no count suffix on the destination or next
     * station, and only the whole, three-, two- or one-row layouts can be chosen.
     */
    private String mSearchKeyWord;

    /**
     * Takes effect only on the next refreshView, which uses it both to choose the layout and to
     * colour the text.
     */
    public void setSearchKeyWord(String searchKeyWord) {
        mSearchKeyWord = searchKeyWord;
    }

    private static final int LINE_WIDTH = 1;// 站点连线宽度
    private static final int TEXTSIZE = 16;
    /**
     * The 30dp left padding keeps the row text to the right of the connector column, which the
     * draw methods place at x = 15dp.
     */
    private static final int PADDING_LEFT_DIP = 30;
    private static final int PADDING_TOP_DIP = 5;
    private static final int PADDING_BOTTOM_DIP = 5;
    /**
     * Used as the top margin of every row after the first, so the current-station row sits
     * directly below the top padding.
     */
    private static final int INTERVAL_V = 10;

    public NearByLineItemsPanel(Context context) {
        super(context);
        init();
    }

    public NearByLineItemsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors; converts the dp constants with the panel's own context, so
     * sizes follow that context's screen density.
     */
    private void init() {
        mLineWidth = UIUtils.dpi2px(getContext(), LINE_WIDTH);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(UIUtils.dpi2px(getContext(), PADDING_LEFT_DIP), UIUtils.dpi2px(getContext(), PADDING_TOP_DIP), 0, UIUtils.dpi2px(getContext(), PADDING_BOTTOM_DIP));
    }

    /**
     * Only stores the data; nothing is rebuilt until refreshView, and every style check
     * dereferences mData, so this must be called first.
     */
    public void setData(NearbyLineData data) {
        mData = data;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The strategy draws after super.dispatchDraw, so lines and icons are painted on top of
        // the child TextViews.
        super.dispatchDraw(canvas);
        if (mStyleStrategy != null) {
            mStyleStrategy.draw(canvas);
        }
    }

    /**
     * Rebuilds the panel from scratch: old rows are removed before the new strategy adds its own,
     * so repeated calls do not stack rows.
     */
    public void refreshView() {
        this.removeAllViews();
        mStyleStrategy = createStyleStrategy();
        mStyleStrategy.fillViewsToNearByLineItemsPanel();
    }

    /**
     * Checked in priority order: middle, middle-whole, whole, three-station, two-station, then the
     * one-row fallback. With left names A,B,C,D,E,F and keyword in C, the middle style wins; with
     * keyword only in E, the middle-whole style applies; with no keyword, the partial list
     * decides.
     */
    private StyleStrategy createStyleStrategy() {
        StyleStrategy styleStrategy = isMiddleStyle() ? new MiddleStyle() : (isMiddleWholeStyle() ? new MiddleWholeStationSyle() : (isWholeStyle() ? new WholeStyle() : (isThreeStionsStyle() ? new ThreeStationSyle() : (isTwoStionStyle() ? new TwoStationSyle()
                : new OnlyEndStationSyle()))));

        return styleStrategy;
    }

    /**
     * 是否只有两个站
     */
    private boolean isTwoStionStyle() {
        // String.split drops trailing empty strings, so "A,B," also gives two names, while an
        // empty list gives one element and falls through to the fallback.
        String[] partStatNames = mData.getPartStatNames2().split(",");
        if (partStatNames.length == 2) {
            return true;
        }
        return false;
    }

    /**
     * 是否只有三个站
     */
    private boolean isThreeStionsStyle() {
        String[] partStatNames = mData.getPartStatNames2().split(",");
        // Three names whose third is the destination itself: the rows are current, next and
        // destination with no stations skipped.
        if (partStatNames.length == 3 && partStatNames[2].equals(mData.getEndStationName())) {
            return true;
        }
        return false;
    }

    /**
     * 是否完整显示中间站点
     */
    private boolean isWholeStyle() {
        String[] partStatNames = mData.getPartStatNames2().split(",");
        // Three names whose third is not the destination, so more stops lie between the next
        // station and the destination; WholeStyle marks that gap with a dashed segment.
        if (partStatNames.length == 3 && !partStatNames[2].equals(mData.getEndStationName())) {
            return true;
        }
        return false;
    }

    /**
     * 格式化显示中间站点
     */
    private boolean isMiddleStyle() {
        // Needs a non-blank keyword and at least five remaining names, since the scanned range
        // starts at index 2 and stops at length - 3, leaving the first two and last two names out.
        // With 5 names only index 2 is checked; with 7, indices 2 to 4.
        if (condition()) {
            String[] leftStatNames = mData.getLeftStatNames().split(",");
            if (leftStatNames.length >= 5) {
                for (int i = 2; i <= leftStatNames.length - 3; i++) {
                    if (leftStatNames[i].contains(mSearchKeyWord)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否完整显示中间站点，且固定显示一站
     */
    private boolean isMiddleWholeStyle() {
        if (condition()) {
            String[] leftStatNames = mData.getLeftStatNames().split(",");
            // Only the second-to-last remaining name is checked; index length - 2 never falls
            // inside the middle style's range, which ends at length - 3, so the two cases cannot
            // overlap.
            if (leftStatNames.length >= 4 && leftStatNames[leftStatNames.length - 2].contains(mSearchKeyWord)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回是否存在搜索关键字
     */
    private boolean condition() {
        // The isEmpty check on the raw keyword comes first so that trim is never called on null;
        // the second check rejects keywords made only of whitespace.
        return !TextUtils.isEmpty(mSearchKeyWord) && !TextUtils.isEmpty(mSearchKeyWord.trim());
    }

    /**
     * 添加最近站点的textview
     */
    private void addNearestStationView() {
        mLocateTextView = new TextView(getContext());
        mLocateTextView.setTextSize(TEXTSIZE);
        StringBuffer sb = new StringBuffer();
        sb.append(mData.mClosestStation);
        // The suffix is passed separately to setText so it can be greyed even when the station
        // name has no keyword match.
        String mDistance = "(当前) | " + mData.getStatDistance() + "米";
        sb.append(mDistance);
        setText(mLocateTextView, sb.toString(), mData.mClosestStation, mDistance);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(mLocateTextView, lp);

    }

    /**
     * 添加目的地站点的textview
     */
    private void addEndStationView() {
        mEndStationView = new TextView(getContext());
        mEndStationView.setTextSize(TEXTSIZE);
        StringBuffer sb = new StringBuffer();
        sb.append(mData.getEndStationName());
        String lastTextPart = null;
        // The stop count is shown only when the keyword matches the destination; otherwise
        // lastTextPart stays null and the row is plain text.
        if (!TextUtils.isEmpty(mSearchKeyWord) && !TextUtils.isEmpty(mSearchKeyWord.trim()) && mData.getEndStationName().contains(mSearchKeyWord)) {
            String[] leftStatNames = mData.getLeftStatNames().split(",");
            // Counts the remaining names minus one: for left names A,B,C,D the suffix says 3
            // stations.
            lastTextPart = "(经" + (leftStatNames.length - 1) + "站)";
            sb.append(lastTextPart);
        }

        setText(mEndStationView, sb.toString(), mData.getEndStationName(), lastTextPart);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UIUtils.dpi2px(getContext(), INTERVAL_V);
        this.addView(mEndStationView, lp);

    }

    /**
     * 添加相邻站点的textview
     */
    private void addNextStationView() {
        mNextStatoinView = new TextView(getContext());
        mNextStatoinView.setTextSize(TEXTSIZE);
        StringBuffer sb = new StringBuffer();
        // Empty when the partial list has fewer than two names, and an empty name never contains a
        // non-empty keyword, so no suffix is added then.
        String nextStationName = getNextStationName();
        sb.append(nextStationName);
        String lastTextPart = null;
        if (!TextUtils.isEmpty(mSearchKeyWord) && !TextUtils.isEmpty(mSearchKeyWord.trim()) && nextStationName.contains(mSearchKeyWord)) {
            lastTextPart = "(经1站)";
            sb.append(lastTextPart);
        }

        setText(mNextStatoinView, sb.toString(), nextStationName, lastTextPart);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UIUtils.dpi2px(getContext(), INTERVAL_V);
        this.addView(mNextStatoinView, lp);

    }

    /**
     * 添加中间站点的textview
     */
    private void addMiddleStationView() {
        mNextStatoinView = new TextView(getContext());
        mNextStatoinView.setTextSize(TEXTSIZE);
        StringBuffer sb = new StringBuffer();
        // Only reached from MiddleStyle, which is chosen only after isMiddleStyle found a match,
        // so middleName[0] is set here.
        String[] middleName = getMiddleStationName();
        sb.append(middleName[0]);
        // The count is the matched index in the remaining list: for A,B,C,D,E,F with keyword in D
        // the row reads D followed by a 3-station suffix.
        String lastTextPart = "(经" + middleName[1] + "站)";
        sb.append(lastTextPart);

        setText(mNextStatoinView, sb.toString(), middleName[0], lastTextPart);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UIUtils.dpi2px(getContext(), INTERVAL_V);
        this.addView(mNextStatoinView, lp);

    }

    /**
     * 添加完全显示中间站点的textview
     */
    private void addMiddleWholeStationView() {
        mNextStatoinView = new TextView(getContext());
        mNextStatoinView.setTextSize(TEXTSIZE);
        StringBuffer sb = new StringBuffer();
        // Same as the middle row but the station is always the second-to-last remaining name; for
        // five names that is index 3, giving a 3-station suffix.
        String[] middleName = getMiddleWholeStationName();
        sb.append(middleName[0]);
        String lastTextPart = "(经" + middleName[1] + "站)";
        sb.append(lastTextPart);

        setText(mNextStatoinView, sb.toString(), middleName[0], lastTextPart);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UIUtils.dpi2px(getContext(), INTERVAL_V);
        this.addView(mNextStatoinView, lp);

    }

    /**
     * 设置高亮显示的文字
     */
    private void setText(TextView tv, String textAll, String textPart, String lastTextPart) {
        // Red highlighting applies only when the keyword occurs inside the station name part, not
        // in the suffix; the suffix is greyed in both branches whenever it is present.
        if (!TextUtils.isEmpty(mSearchKeyWord) && !TextUtils.isEmpty(textPart) && textPart.contains(mSearchKeyWord)) {
            if (lastTextPart != null) {
                setHightLightText(tv, Color.RED, textAll, new String[] { mSearchKeyWord, lastTextPart });
            } else {
                setHightLightText(tv, Color.RED, textAll, new String[] { mSearchKeyWord });
            }
        } else {
            if (lastTextPart != null) {

                SpannableString textStr = new SpannableString(textAll);
                // The grey span starts at the first occurrence of the suffix in the full text and
                // runs to the end.
                int start = textAll.indexOf(lastTextPart);
                textStr.setSpan(new ForegroundColorSpan(Color.GRAY), start, textAll.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv.setText(textStr);
            } else {
                tv.setText(textAll);
            }
        }
    }

    /**
     * 获取下一站站名
     */
    private String getNextStationName() {
        String partStatNames[] = mData.getPartStatNames2().split(",");
        // Index 1 of the partial list is the station after the current one; an empty list or a
        // single name yields an empty string.
        return partStatNames.length > 1 ? partStatNames[1] : "";

    }

    /**
     * 获取中间站站名,数组第二个元素存储站点是第几站
     */
    private String[] getMiddleStationName() {
        String[] info = new String[2];
        String[] leftStatNames = mData.getLeftStatNames().split(",");

        // Repeats the scan from isMiddleStyle and returns the first match, so the selected station
        // and the one that triggered the style are the same.
        if (leftStatNames.length >= 5) {
            for (int i = 2; i <= leftStatNames.length - 3; i++) {
                if (leftStatNames[i].contains(mSearchKeyWord)) {
                    info[0] = leftStatNames[i];
                    info[1] = i + "";
                    return info;
                }
            }
        }
        return info;
    }

    /**
     * 获取中间站站名,数组第二个元素存储站点是第几站
     */
    private String[] getMiddleWholeStationName() {
        String[] info = new String[2];
        String[] leftStatNames = mData.getLeftStatNames().split(",");
        // If the condition fails both slots stay null; MiddleWholeStationSyle is only used after
        // isMiddleWholeStyle passed the same test.
        if (leftStatNames.length >= 4 && leftStatNames[leftStatNames.length - 2].contains(mSearchKeyWord)) {
            info[0] = leftStatNames[leftStatNames.length - 2];
            info[1] = (leftStatNames.length - 2) + "";
        }
        return info;
    }

    /**
     * 使匹配关键字的文字高亮显示，第二个关键字起的文字显示为灰色
     */
    public void setHightLightText(TextView tv, int color, String text, String[] keywords) {
        // Pattern.quote makes the keyword match literally, so characters such as brackets or dots
        // in a station name are not treated as regex syntax.
        Pattern p = Pattern.compile(Pattern.quote(keywords[0]));
        SpannableString textStr = new SpannableString(text);
        Matcher m = p.matcher(textStr);
        // Colours every occurrence of the first keyword, not only the first one.
        while (m.find()) {
            int start = m.start();
            int end = m.end();

            textStr.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (keywords.length > 1) {

            // The second keyword is the suffix; everything from its first occurrence to the end of
            // the text is greyed.
            int start = text.indexOf(keywords[1]);
            textStr.setSpan(new ForegroundColorSpan(Color.GRAY), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.setText(textStr);
    }

    /**
     * fillViewsToNearByLineItemsPanel runs once per refreshView and must assign the view fields
     * that draw later reads; draw runs on every dispatchDraw.
     */
    private interface StyleStrategy {
        void fillViewsToNearByLineItemsPanel();

        void draw(Canvas canvas);

    }

    /**
     * Rows: current, next, destination. A solid segment joins current to next and a dashed one
     * joins next to destination, marking stops that are not listed.
     */
    private class WholeStyle implements StyleStrategy {

        @Override
        public void fillViewsToNearByLineItemsPanel() {
            addNearestStationView();
            addNextStationView();
            addEndStationView();

        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            if (mLocateTextView != null && mNextStatoinView != null && mEndStationView != null) {
                // All connectors and icons share this fixed x, the centre of the 30dp left
                // padding.
                float x = UIUtils.dpi2px(getContext(), 15);

                // getTop is relative to this panel, so top plus half height gives the row's
                // vertical centre in the canvas coordinates passed to dispatchDraw.
                float y1 = mLocateTextView.getTop() + mLocateTextView.getHeight() / 2;
                float x1 = x;
                float y2 = mNextStatoinView.getTop() + mNextStatoinView.getHeight() / 2;
                float x2 = x;
                float y3 = mEndStationView.getTop() + mEndStationView.getHeight() / 2;
                float x3 = x;

                float y4 = (y2 + y3) / 2;
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(mLineWidth);
                paint.setStyle(Style.STROKE);
                paint.setColor(Color.GRAY);
                canvas.drawLine(x1, y1, x2, y2, paint);
                {
                    // Three-unit dashes and gaps with phase 1; the effect is set only after the
                    // first solid segment is drawn.
                    PathEffect effects = new DashPathEffect(new float[] { 3, 3, 3, 3 }, 1);
                    paint.setPathEffect(effects);
                    canvas.drawLine(x2, y2, x3, y3, paint);
                }

                // Icons are drawn after the lines so they cover the line ends at each row centre.
                canvas.drawBitmap(mLocateStationBm, x1 - mLocateStationBm.getWidth() / 2, y1 - mLocateStationBm.getHeight() / 2, paint);
                canvas.drawBitmap(mNextStationBm, x2 - mNextStationBm.getWidth() / 2, y2 - mNextStationBm.getHeight() / 2, paint);
                canvas.drawBitmap(mEndStationBm, x3 - mEndStationBm.getWidth() / 2, y3 - mEndStationBm.getHeight() / 2, paint);
            }

            canvas.restore();
        }
    }

    /**
     * Adds only the current-station row and draws a single icon with no connector.
     */
    private class OnlyEndStationSyle implements StyleStrategy {

        @Override
        public void fillViewsToNearByLineItemsPanel() {
            addNearestStationView();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            if (mLocateTextView != null) {
                float x = UIUtils.dpi2px(getContext(), 15);

                float y1 = mLocateTextView.getTop() + mLocateTextView.getHeight() / 2;
                float x1 = x;

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(mLineWidth);
                paint.setStyle(Style.STROKE);
                paint.setColor(Color.GRAY);

                canvas.drawBitmap(mLocateStationBm, x1 - mLocateStationBm.getWidth() / 2, y1 - mLocateStationBm.getHeight() / 2, paint);
            }

            canvas.restore();
        }

    }

    /**
     * Rows: current and destination, joined by one solid segment.
     */
    private class TwoStationSyle implements StyleStrategy {

        @Override
        public void fillViewsToNearByLineItemsPanel() {
            addNearestStationView();
            addEndStationView();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            if (mLocateTextView != null && mEndStationView != null) {
                float x = UIUtils.dpi2px(getContext(), 15);

                float y1 = mLocateTextView.getTop() + mLocateTextView.getHeight() / 2;
                float x1 = x;

                float y2 = mEndStationView.getTop() + mEndStationView.getHeight() / 2;
                float x2 = x;

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(mLineWidth);
                paint.setStyle(Style.STROKE);
                paint.setColor(Color.GRAY);

                canvas.drawLine(x1, y1, x2, y2, paint);

                canvas.drawBitmap(mLocateStationBm, x1 - mLocateStationBm.getWidth() / 2, y1 - mLocateStationBm.getHeight() / 2, paint);
                canvas.drawBitmap(mEndStationBm, x2 - mEndStationBm.getWidth() / 2, y2 - mEndStationBm.getHeight() / 2, paint);
            }

            canvas.restore();
        }

    }

    /**
     * Same rows as WholeStyle, but both segments are solid because the destination directly
     * follows the next station.
     */
    private class ThreeStationSyle implements StyleStrategy {
        @Override
        public void fillViewsToNearByLineItemsPanel() {
            addNearestStationView();
            addNextStationView();
            addEndStationView();

        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            if (mLocateTextView != null && mNextStatoinView != null && mEndStationView != null) {
                float x = UIUtils.dpi2px(getContext(), 15);
                float y1 = mLocateTextView.getTop() + mLocateTextView.getHeight() / 2;
                float x1 = x;
                float y2 = mNextStatoinView.getTop() + mNextStatoinView.getHeight() / 2;
                float x2 = x;
                float y3 = mEndStationView.getTop() + mEndStationView.getHeight() / 2;
                float x3 = x;

                float y4 = (y2 + y3) / 2;
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(mLineWidth);
                paint.setStyle(Style.STROKE);
                paint.setColor(Color.GRAY);
                {
                    // Consecutive segments meeting at the next-station centre form one unbroken
                    // line.
                    canvas.drawLine(x1, y1, x2, y2, paint);
                    canvas.drawLine(x2, y2, x3, y3, paint);
                }

                canvas.drawBitmap(mLocateStationBm, x1 - mLocateStationBm.getWidth() / 2, y1 - mLocateStationBm.getHeight() / 2, paint);
                canvas.drawBitmap(mNextStationBm, x2 - mNextStationBm.getWidth() / 2, y2 - mNextStationBm.getHeight() / 2, paint);
                canvas.drawBitmap(mEndStationBm, x3 - mEndStationBm.getWidth() / 2, y3 - mEndStationBm.getHeight() / 2, paint);
            }

            canvas.restore();

        }
    }

    /**
     * One dashed line runs straight from current to destination, and the matched middle station's
     * icon is drawn on it, since stops lie on both sides of that station.
     */
    private class MiddleStyle implements StyleStrategy {

        @Override
        public void fillViewsToNearByLineItemsPanel() {
            addNearestStationView();
            addMiddleStationView();
            addEndStationView();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            if (mLocateTextView != null && mNextStatoinView != null && mEndStationView != null) {
                float x = UIUtils.dpi2px(getContext(), 15);

                float y1 = mLocateTextView.getTop() + mLocateTextView.getHeight() / 2;
                float x1 = x;
                float y2 = mNextStatoinView.getTop() + mNextStatoinView.getHeight() / 2;
                float x2 = x;
                float y3 = mEndStationView.getTop() + mEndStationView.getHeight() / 2;
                float x3 = x;

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(mLineWidth);
                paint.setStyle(Style.STROKE);
                paint.setColor(Color.GRAY);
                {
                    PathEffect effects = new DashPathEffect(new float[] { 3, 3, 3, 3 }, 1);
                    paint.setPathEffect(effects);
                    canvas.drawLine(x1, y1, x3, y3, paint);
                }

                canvas.drawBitmap(mLocateStationBm, x1 - mLocateStationBm.getWidth() / 2, y1 - mLocateStationBm.getHeight() / 2, paint);
                canvas.drawBitmap(mNextStationBm, x2 - mNextStationBm.getWidth() / 2, y2 - mNextStationBm.getHeight() / 2, paint);
                canvas.drawBitmap(mEndStationBm, x3 - mEndStationBm.getWidth() / 2, y3 - mEndStationBm.getHeight() / 2, paint);
            }

            canvas.restore();
        }

    }

    /**
     * A dashed segment from current to the matched station marks skipped stops, and a solid one
     * from it to the destination shows it is the stop just before the end.
     */
    private class MiddleWholeStationSyle implements StyleStrategy {

        @Override
        public void fillViewsToNearByLineItemsPanel() {
            addNearestStationView();
            addMiddleWholeStationView();
            addEndStationView();

        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            if (mLocateTextView != null && mNextStatoinView != null && mEndStationView != null) {
                float x = UIUtils.dpi2px(getContext(), 15);

                float y1 = mLocateTextView.getTop() + mLocateTextView.getHeight() / 2;
                float x1 = x;
                float y2 = mNextStatoinView.getTop() + mNextStatoinView.getHeight() / 2;
                float x2 = x;
                float y3 = mEndStationView.getTop() + mEndStationView.getHeight() / 2;
                float x3 = x;

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(mLineWidth);
                paint.setStyle(Style.STROKE);
                paint.setColor(Color.GRAY);
                {
                    PathEffect effects = new DashPathEffect(new float[] { 3, 3, 3, 3 }, 1);
                    paint.setPathEffect(effects);
                    canvas.drawLine(x1, y1, x2, y2, paint);
                    // Clears the dash so the second segment is solid; the paint is reused for both
                    // segments.
                    paint.setPathEffect(null);
                    canvas.drawLine(x2, y2, x3, y3, paint);
                }

                canvas.drawBitmap(mLocateStationBm, x1 - mLocateStationBm.getWidth() / 2, y1 - mLocateStationBm.getHeight() / 2, paint);
                canvas.drawBitmap(mNextStationBm, x2 - mNextStationBm.getWidth() / 2, y2 - mNextStationBm.getHeight() / 2, paint);
                canvas.drawBitmap(mEndStationBm, x3 - mEndStationBm.getWidth() / 2, y3 - mEndStationBm.getHeight() / 2, paint);
            }

            canvas.restore();
        }

    }
}
