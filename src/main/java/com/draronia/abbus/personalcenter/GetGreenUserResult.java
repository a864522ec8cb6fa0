/*
 * Holds a user's points, green score, rankings, carbon totals, distance and the ids and names of
 * grade and regions, so they can be passed between Android components as a Parcelable.
 * writeToParcel writes 21 ints, then one float, then 10 strings. The private Parcel constructor,
 * reached through CREATOR, reads them back in exactly that order. Everything else is plain getters
 * and setters.
 */
package com.draronia.abbus.personalcenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class GetGreenUserResult implements AbType,Parcelable {

    private int commonCoin;  //普通积分
    private int greenCoin;   //绿色积分
    private int totalCoin;   //总积分
    private int currentCoin; //当前积分
    private int totalScore; //总得分//获得的绿色分
    private int totalGreenCoin; //总绿色积分
    private int greenCoinRank; //总绿色积分排名
    private int todayCoin; //今天积分
    private int todayScore; //今天获得绿色分
    private int coinRank; //获得绿色分排名
    private int currRank; //当前排名
    private int lastRank; //上期排名
    /**
     * Like the unannotated rank and carbon ints below, it defaults to 0 and is carried in the
     * parcel at its declared position.
     */
    private int currRankPercent;
    
    private int provCurrRank; //所在城市当前排名
    private int provLastRank; 
    private int starCurrRank; //所在能量星排名
    private int starLastRank; 
    private int univCurrRank; //全国排名
    private int univLastRank; 
    private int currentCarbon;
    private int totalCarbon;
    /**
     * The only float field; it is written with writeFloat between the ints and the strings.
     */
    private float totalDist;
    
    /**
     * uid and userName default to empty strings, while the other eight strings start null, so
     * their getters return null until they are set or read from a parcel.
     */
    private String uid = "";
    private String userName = "";
    private String grade; 
    private String gradeName; 
    private String provId; 
    private String starId; 
    private String univId; 
    private String provName; 
    private String starName; 
    private String univName;

    /**
     * Android looks up this static field by name to rebuild instances; newArray returns an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator<GetGreenUserResult> CREATOR = new Parcelable.Creator<GetGreenUserResult>() {
        public GetGreenUserResult createFromParcel(Parcel source) {
            return new GetGreenUserResult(source);
        }

        public GetGreenUserResult[] newArray(int size) {
            return new GetGreenUserResult[size];
        }
    };

    /**
     * Leaves every number at 0 and the strings at their field defaults; values are meant to be
     * filled in through the setters.
     */
    public GetGreenUserResult() {

    }

    /**
     * Reads must follow writeToParcel field by field; a new field has to be added at the same
     * position in both, or every later value is read into the wrong field.
     */
    private GetGreenUserResult(Parcel in) {
        commonCoin = in.readInt();
        greenCoin = in.readInt();
        totalCoin = in.readInt();
        currentCoin = in.readInt();
        totalScore = in.readInt();
        totalGreenCoin = in.readInt();
        greenCoinRank = in.readInt();
        todayCoin = in.readInt();
        todayScore = in.readInt();
        coinRank = in.readInt();
        currRank = in.readInt();
        lastRank = in.readInt();
        currRankPercent = in.readInt();
        provCurrRank = in.readInt();
        provLastRank = in.readInt();
        starCurrRank = in.readInt();
        starLastRank = in.readInt();
        univCurrRank = in.readInt();
        univLastRank = in.readInt();
        currentCarbon = in.readInt();
        totalCarbon = in.readInt();
        
        totalDist = in.readFloat();
        
        // Strings go through ParcelUtils rather than Parcel directly, so each read here must pair
        // with the matching writeStringToParcel call.
        uid = ParcelUtils.readStringFromParcel(in); 
        userName = ParcelUtils.readStringFromParcel(in); 
        grade = ParcelUtils.readStringFromParcel(in); 
        gradeName = ParcelUtils.readStringFromParcel(in); 
        provId = ParcelUtils.readStringFromParcel(in); 
        starId = ParcelUtils.readStringFromParcel(in); 
        univId = ParcelUtils.readStringFromParcel(in); 
        provName = ParcelUtils.readStringFromParcel(in); 
        starName = ParcelUtils.readStringFromParcel(in); 
        univName = ParcelUtils.readStringFromParcel(in); 
        
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only numbers and strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order (ints, then totalDist, then strings) defines the parcel format shared with
        // the Parcel constructor.
        out.writeInt(commonCoin);
        out.writeInt(greenCoin);;
        out.writeInt(totalCoin);
        out.writeInt(currentCoin);
        out.writeInt(totalScore);
        out.writeInt(totalGreenCoin);
        out.writeInt(greenCoinRank);
        out.writeInt(todayCoin);
        out.writeInt(todayScore);
        out.writeInt(coinRank);
        out.writeInt(currRank);
        out.writeInt(lastRank);
        out.writeInt(currRankPercent);
        out.writeInt(provCurrRank);
        out.writeInt(provLastRank);
        out.writeInt(starCurrRank);
        out.writeInt(starLastRank);
        out.writeInt(univCurrRank);
        out.writeInt(univLastRank);
        out.writeInt(currentCarbon);
        out.writeInt(totalCarbon);
        
        out.writeFloat(totalDist);
        
        ParcelUtils.writeStringToParcel(out,uid); 
        ParcelUtils.writeStringToParcel(out,userName); 
        ParcelUtils.writeStringToParcel(out,grade); 
        ParcelUtils.writeStringToParcel(out,gradeName); 
        ParcelUtils.writeStringToParcel(out,provId); 
        ParcelUtils.writeStringToParcel(out,starId); 
        ParcelUtils.writeStringToParcel(out,univId); 
        ParcelUtils.writeStringToParcel(out,provName); 
        ParcelUtils.writeStringToParcel(out,starName); 
        ParcelUtils.writeStringToParcel(out,univName); 
    }
	
	/**
	 * The accessor order below does not follow the parcel order and has no effect on it.
	 */
	public int getCommonCoin() {
		return commonCoin;
	}
	
	public void setCommonCoin(int commonCoin) {
		this.commonCoin = commonCoin;
	}
	
	public int getGreenCoin() {
		return greenCoin;
	}
	
	public void setGreenCoin(int greenCoin) {
		this.greenCoin = greenCoin;
	}
	
	public int getTotalCoin() {
		return totalCoin;
	}

	public void setTotalCoin(int totalCoin) {
		this.totalCoin = totalCoin;
	}
	
	public int getTotalGreenCoin() {
		return totalGreenCoin;
	}

	public void setTotalGreenCoin(int totalGreenCoin) {
		this.totalGreenCoin = totalGreenCoin;
	}
	
	public int getGreenCoinRank() {
		return greenCoinRank;
	}

	public void setGreenCoinRank(int greenCoinRank) {
		this.greenCoinRank = greenCoinRank;
	}
	

    public int getCurrentCoin() {
		return currentCoin;
	}

	public void setCurrentCoin(int currentCoin) {
		this.currentCoin = currentCoin;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	

    public int getTodayCoin() {
		return todayCoin;
	}

	public void setTodayCoin(int todayCoin) {
		this.todayCoin = todayCoin;
	}
	
    public int getTodayScore() {
		return todayScore;
	}

	public void setTodayScore(int todayScore) {
		this.todayScore = todayScore;
	}

    public int getCoinRank() {
		return coinRank;
	}
    
	public void setCoinRank(int coinRank) {
		this.coinRank = coinRank;
	}

    public int getCurrRank() {
		return currRank;
	}

	public void setCurrRank(int currRank) {
		this.currRank = currRank;
	}

    public int getLastRank() {
		return lastRank;
	}

	public void setLastRank(int lastRank) {
		this.lastRank = lastRank;
	}

    public int getCurrRankPercent() {
		return currRankPercent;
	}

	public void setCurrRankPercent(int currRankPercent) {
		this.currRankPercent = currRankPercent;
	}

    public int getProvCurrRank() {
		return provCurrRank;
	}

	public void setProvCurrRank(int provCurrRank) {
		this.provCurrRank = provCurrRank;
	}

    public int getProvLastRank() {
		return provLastRank;
	}

	public void setProvLastRank(int provLastRank) {
		this.provLastRank = provLastRank;
	}

    public int getStarCurrRank() {
		return starCurrRank;
	}

	public void setStarCurrRank(int starCurrRank) {
		this.starCurrRank = starCurrRank;
	}
	

    public int getStarLastRank() {
		return starLastRank;
	}

	public void setStarLastRank(int starLastRank) {
		this.starLastRank = starLastRank;
	}
	
	public int getUnivCurrRank() {
		return univCurrRank;
	}

	public void setUnivCurrRank(int univCurrRank) {
		this.univCurrRank = univCurrRank;
	}

    public int getUnivLastRank() {
		return univLastRank;
	}

	public void setUnivLastRank(int univLastRank) {
		this.univLastRank = univLastRank;
	}
	
    
    public float getTotalDist() {
		return totalDist;
	}

	public void setTotalDist(float totalDist) {
		this.totalDist = totalDist;
	}
	
	public int getCurrentCarbon() {
		return currentCarbon;
	}

	public void setCurrentCarbon(int currentCarbon) {
		this.currentCarbon = currentCarbon;
	}
	
	
	public int getTotalCarbon() {
		return totalCarbon;
	}

	/**
	 * The parameter name differs from the field, but it is stored in totalCarbon, which
	 * writeToParcel writes right after currentCarbon.
	 */
	public void setTotalCarbon(int carbonCap) {
		this.totalCarbon = carbonCap;
	}
	
    public String getUid() {
		return uid;
	}
    
	public void setUid(String uid) {
		this.uid = uid;
	}

    public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

    public String getGrade() {
		return grade;
	}
    
	public void setGrade(String grade) {
		this.grade = grade;
	}

    public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

    public String getProvId() {
		return provId;
	}

	public void setProvId(String provId) {
		this.provId = provId;
	}

    public String getStarId() {
		return starId;
	}

	public void setStarId(String starId) {
		this.starId = starId;
	}
	
	public String getUnivId() {
		return univId;
	}

	public void setUnivId(String univId) {
		this.univId = univId;
	}
	
	public String getProvName() {
		return provName;
	}

	public void setProvName(String provName) {
		this.provName = provName;
	}

    public String getUnivName() {
		return univName;
	}

	public void setUnivName(String univName) {
		this.univName = univName;
	}
	
	
    public String getStarName() {
		return starName;
	}

	public void setStarName(String starName) {
		this.starName = starName;
	}

}
