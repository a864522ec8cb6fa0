/*
 * Model of one community message: either a report of where a bus is or a request for help, with
 * its user, line, station, time and onboard state. Builders turn these fields into sentences: one
 * for the outgoing report, one coloured SpannableStringBuilder for display, and two for help
 * requests using HELP_MESSAGES. getReportTime and isOutTime compare mReportTime with the current
 * clock. Parcel reading and writing use one fixed field order.
 */
package com.draronia.abbus.communityreport;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.draronia.common.types.AbType;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.ParcelUtils;

/**
 * 上报或求助消息。此处部分信息为对接口返回数据的处理，
 * 不要随意调整使用方法以及默认值设定。
 */
public class ReportData implements AbType, Parcelable {

    /** 上报 */
    public static final int REPORT_FROM_EVERYONE_REPORT = 0;

    /** 求助 */
    public static final int REPORT_FROM_HOPE_HELP = 1;

    /** 未上车 */
    public static final int REPORT_POSITION_UNONBOARD = 0;

    /** 已上车 */
    public static final int REPORT_POSITION_ONBOARD = 1;

    /** 普通用户 */
    public static final int USER_TYPE_PEOPLE = 0;

    /** 机器人 */
    public static final int USER_TYPE_ROBOT = 1;

    /** 求助消息UI中的使用 */
    public static final String[] HELP_MESSAGES = { "我在", "*", "哪位亲知道车到哪儿了" };

    /** 消息ID */
    public int mId;

    /** 用户uid */
    public int mUid;

    /** 上报或求助用户名 */
    public String mUserName;

    /** 用户类型 */
    public int mUserType;

    /** 用户等级 */
    public int mUserLevel;

    /** 用户头像图片URL */
    public String mUserHeadPortraitUrl;

    /** 上报请求线路 */
    public String mReportLine;

    /** 上报请求站点 */
    public String mReportStation;

    /** 上报请求站点经度 */
    public String mReportStationLon;

    /** 上报请求站点纬度 */
    public String mReportStationLat;

    /** 当前车上路况 */
    public String mLoadCase;

    /** 上报时留言内容 */
    public String mReportMessage;

    /** 上报时间 */
    public String mReportTime;

    /** 上报时是否已上车 REPORT_POSITION_* */
    public int mReportPosition;

    /** 距离上报站点距离(站数) */
    public int mDisNumber;

    /** 区分是上报还是求助 REPORT_FROM_* */
    public int mReportFrom;

    public ReportData() {
    }

    /** 构造上报消息 */
    public String createWantReportMessage() {
        // Any mReportPosition other than REPORT_POSITION_UNONBOARD takes the onboard wording. Here
        // the full line name, brackets included, is used.
        StringBuilder sb = new StringBuilder();
        if (mReportPosition == REPORT_POSITION_UNONBOARD) {
            sb.append("我看到");
        } else {
            sb.append("我乘坐的");
        }
        sb.append(mReportLine);
        if (mReportPosition == REPORT_POSITION_UNONBOARD) {
            sb.append("刚刚到达");
        } else {
            sb.append("下站开往");
        }
        sb.append(mReportStation);

        return sb.toString();
    }

    /** 构造上报展示消息，线路、站点和站数加颜色 */
    public SpannableStringBuilder createReportShowMsg(String endStation) {
        StringBuilder strBuilder = new StringBuilder();
        String status;

        if (REPORT_POSITION_ONBOARD == mReportPosition) {
            status = "我乘坐的";
        } else {
            status = "我看到";
        }
        strBuilder.append(status);

        // Only the part of the line name before "(" is shown, and a null line becomes "". This
        // keeps line.length() below equal to what was appended.
        String line = mReportLine == null ? "" : mReportLine;
        if (mReportLine != null && mReportLine.contains("(")) {
            line = mReportLine.substring(0, mReportLine.indexOf("("));
        }
        strBuilder.append(line);

        String statusType;
        if (REPORT_POSITION_ONBOARD == mReportPosition) {
            statusType = "下站开往";
        } else {
            statusType = "刚刚到达";
        }
        strBuilder.append(statusType);
        // The brackets and the "距" and "约" characters account for the extra 2, 1 and 1 that the
        // span offsets below add.
        strBuilder.append("(" + mReportStation + ")");
        strBuilder.append("距" + endStation + "约" + mDisNumber + "站");

        SpannableStringBuilder msgBuilder = new SpannableStringBuilder(
                strBuilder.toString());
        // Span offsets come from the lengths of the pieces. For example, status "我看到" (3), line
        // "5路" (2), statusType "刚刚到达" (4), station "东站" (2), end "西站" (2) and 3 stops give
        // "我看到5路刚刚到达(东站)距西站约3站". Black then covers 3–13 (from the line through ")"), black covers
        // 14–16 ("西站"), and red covers 17–18 ("3").
        msgBuilder.setSpan(new ForegroundColorSpan(Color.BLACK),
                status.length(), status.length() + line.length()
                        + statusType.length() + mReportStation.length() + 2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        msgBuilder.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                status.length() + line.length() + statusType.length()
                        + mReportStation.length() + 2 + 1,
                status.length() + line.length() + statusType.length()
                        + mReportStation.length() + 2 + 1 + endStation.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The red span skips the "约" character and covers only the digits of mDisNumber, for
        // example two characters for 12.
        msgBuilder
                .setSpan(
                        new ForegroundColorSpan(Color.RED),
                        status.length() + line.length() + statusType.length()
                                + mReportStation.length() + 2 + 1
                                + endStation.length() + 1,
                        status.length()
                                + line.length()
                                + statusType.length()
                                + mReportStation.length()
                                + 2
                                + 1
                                + endStation.length()
                                + 1
                                + new StringBuilder(String.valueOf(mDisNumber))
                                        .toString().length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return msgBuilder;
    }

    /** 求助时构造消息 */
    public String createHopeHelpMessage() {
        StringBuilder sb = new StringBuilder();
        // Puts "等" between station and line, whereas createHelpShowMsg puts HELP_MESSAGES[1]
        // there.
        sb.append(HELP_MESSAGES[0]).append(mReportStation).append("等")
                .append(mReportLine).append(HELP_MESSAGES[2]);
        return sb.toString();
    }

    /** 求助时构造消息 */
    public String createHelpShowMsg() {
        StringBuilder sb = new StringBuilder();
        sb.append(HELP_MESSAGES[0]).append(mReportStation)
                .append(HELP_MESSAGES[1]).append(mReportLine)
                .append(HELP_MESSAGES[2]);
        return sb.toString();
    }

    /** 已经几分钟前上报 */
    public String getReportTime() {
        // Elapsed time is rounded down to whole minutes, so 125 seconds gives "2分钟前". Less than a
        // minute, or a time in the future, gives "刚刚".
        long time = System.currentTimeMillis()
                - DateUtil.getTimeMillis(mReportTime);
        time /= 60 * 1000;
        if (time <= 0) {
            return "刚刚";
        }

        return new StringBuilder(String.valueOf(time)).append("分钟前")
                .toString();
    }

    /** 该上报的消息是否过时（超过30分钟） */
    public boolean isOutTime() {
        // True once more than 30 minutes (1,800,000 ms) have passed since mReportTime; the long
        // literal keeps the product in long arithmetic.
        return System.currentTimeMillis()
                - DateUtil.getTimeMillis(mReportTime) > (20 + 10) * 60 * 1000L;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReportData> CREATOR = new Parcelable.Creator<ReportData>() {
        public ReportData createFromParcel(Parcel source) {
            return new ReportData(source);
        }

        public ReportData[] newArray(int size) {
            return new ReportData[size];
        }
    };

    private ReportData(Parcel in) {
        // The read order must mirror writeToParcel exactly. Here and in writeToParcel,
        // mReportMessage comes before mLoadCase, unlike in the field declarations.
        mId = in.readInt();
        mUid = in.readInt();
        mUserName = ParcelUtils.readStringFromParcel(in);
        mUserType = in.readInt();
        mUserLevel = in.readInt();
        mUserHeadPortraitUrl = ParcelUtils.readStringFromParcel(in);

        mReportLine = ParcelUtils.readStringFromParcel(in);
        mReportStation = ParcelUtils.readStringFromParcel(in);
        mReportStationLon = ParcelUtils.readStringFromParcel(in);
        mReportStationLat = ParcelUtils.readStringFromParcel(in);
        mReportMessage = ParcelUtils.readStringFromParcel(in);
        mLoadCase = ParcelUtils.readStringFromParcel(in);

        mReportTime = ParcelUtils.readStringFromParcel(in);
        mReportPosition = in.readInt();
        mDisNumber = in.readInt();
        mReportFrom = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mUid);
        ParcelUtils.writeStringToParcel(dest, mUserName);
        dest.writeInt(mUserType);
        dest.writeInt(mUserLevel);
        ParcelUtils.writeStringToParcel(dest, mUserHeadPortraitUrl);

        ParcelUtils.writeStringToParcel(dest, mReportLine);
        ParcelUtils.writeStringToParcel(dest, mReportStation);
        ParcelUtils.writeStringToParcel(dest, mReportStationLon);
        ParcelUtils.writeStringToParcel(dest, mReportStationLat);
        ParcelUtils.writeStringToParcel(dest, mReportMessage);
        ParcelUtils.writeStringToParcel(dest, mLoadCase);

        ParcelUtils.writeStringToParcel(dest, mReportTime);
        dest.writeInt(mReportPosition);
        dest.writeInt(mDisNumber);
        dest.writeInt(mReportFrom);
    }
}
