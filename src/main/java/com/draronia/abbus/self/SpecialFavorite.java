/*
 * Keeps named favorite places in the application's SharedPreferences so a FavoriteActivity can
 * list, add, rename and delete them. The key favorite_names holds every name joined by "--". Each
 * name's record is stored under "##" plus the name, as six "--"-separated fields: name, type, xy,
 * detail, city and poiType. Writes go through addFavorite, updateFavoriteName and
 * deleteSpecialFavorite. Reads go through getFavoriteKeys, which seeds home and company entries
 * when the list is empty, and then getSpecialFavorites parses each record into a new instance.
 */
package com.draronia.abbus.self;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.CoorTrans;

import java.util.ArrayList;
import java.util.List;

public class SpecialFavorite {

    public static final String COMPANY = "公司";
    public static final String HOME = "家";
    public static final String DEFAULT_DETAIL = "未设置";
    public static final int MAP_POI = 1;
    public static final int NEARBY_POI = 2;
    public static final int HISTORY_POI = 3;
    /**
     * Has two roles: it prefixes every record key, so home's record is under "##家", and it stands
     * in for an empty xy, detail or city inside a record.
     */
    public static final String FAVOURITE_FORMAT_SIGN = "##";
    /**
     * Separates both the name list and the record fields, so no name or field value may contain
     * "--", or it would split into extra pieces.
     */
    public final String FAVOURITE_SPLITE = "--";
    private int type;
    private String name;
    private String xy;
    private String detail;
    private String city;
    private Location location;
    /**
     * The position of each entry is the which value handled by the switch in operate: 0 edits and
     * 1 deletes.
     */
    private String[] operateInfo = { "添加/修改备注", "删除本条" };
    private FavoriteActivity activity;
    private int poiType = HISTORY_POI;
    private SharedPreferences mPrefs;

    public SpecialFavorite() {
        mPrefs = AbbusApplication.getInstance().getSharedPreferences();
    }

    public SpecialFavorite(FavoriteActivity activity) {
        this.activity = activity;
        mPrefs = AbbusApplication.getInstance().getSharedPreferences();
    }

    public SpecialFavorite(String name) {
        mPrefs = AbbusApplication.getInstance().getSharedPreferences();
        this.name = name;
    }

    /**
     * Accepts xy when it is a comma-separated pair of plain positive numbers, or else when
     * CoorTrans.decode turns the two parts into positive values. A null or malformed xy, or any
     * decode exception, gives false. For example "12.5,3.0" passes the first check, and "##" fails
     * it.
     */
    public boolean isValid() {
        if (isValid2()) {

            return true;

        } else {

            try {
                CoorTrans tans = new CoorTrans();
                double[] coors = tans.decode(xy.split(","));
                if (coors[1] <= 0 || coors[0] <= 0) {
                    return false;
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Index 1 is parsed first, so an xy without a comma throws and returns false; this branch
     * swallows the exception without printing it.
     */
    private boolean isValid2() {
        try {
            String[] coors = xy.split(",");
            if (Double.parseDouble(coors[1]) <= 0
                    || Double.parseDouble(coors[0]) <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * Treats the "##" placeholder and the empty string as empty. Any non-String argument returns
     * false, and so does null, because instanceof is false for null.
     */
    public static boolean isMemberEmpty(Object temp) {
        if (temp instanceof String) {
            if (FAVOURITE_FORMAT_SIGN.equals(temp)) {
                return true;
            }
            return TextUtils.isEmpty((String) temp);
        }
        return false;
    }

    /**
     * False only when city is empty or "##"; a null city counts as set, because isMemberEmpty
     * returns false for null.
     */
    public boolean isReversSuccess() {
        return !isMemberEmpty(city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setXy(String xy) {
        this.xy = xy;
    }

    public String getXy() {
        return xy;
    }

    public Context getC() {
        return activity;
    }

    public void setC(FavoriteActivity activity) {
        this.activity = activity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }

    public int getPoiType() {
        return poiType;
    }

    /**
     * With no view, saves this instance's fields as a new favorite and returns the result of
     * addFavorite. With a view, the view's tag must hold a SpecialFavorite, whose name goes to the
     * activity's dialog; nothing is written, true is returned, and activity must be set.
     */
    public boolean addSpecialFavourite(LinearLayout parent, View updateView) {
        if (updateView == null) {
            return addFavorite(true, null, name, type, xy, detail, city,
                    poiType);
        } else {
            SpecialFavorite data = (SpecialFavorite) updateView.getTag();
            activity.onCreateDialog(parent, updateView, data.getName());
        }
        return true;
    }

    public void updateSpecialFavorite(String oldName) {
        addFavorite(false, oldName, name, type, xy, detail, city, poiType);
    }

    public void delete() {
        deleteSpecialFavorite(name);
    }

    public List<SpecialFavorite> searchAllFavorite() {
        return getSpecialFavorites();
    }

    /**
     * activity serves as the dialog context; without it only a toast is shown. v is this
     * favorite's row inside parent.
     */
    public void operate(final LinearLayout parent, final View v) {
        if (activity == null) {
            UIUtils.showLongToast(AbbusApplication.getInstance(),
                    "context 为空");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setItems(operateInfo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    addSpecialFavourite(parent, v);
                    break;
                case 1:
                    delete();
                    parent.removeView(v);
                    // Once fewer than 8 rows remain, the last child of parent is shown again;
                    // deleting one of 8 rows leaves 7 and reveals it.
                    if (parent.getChildCount() < 8) {
                        parent.getChildAt(parent.getChildCount() - 1)
                                .setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * Returns false and writes nothing when name is already listed and xy is null; otherwise it
     * writes the record and returns true. With isAdd true, name is appended to favorite_names;
     * with isAdd false, oldName is renamed in the list and its record is dropped.
     */
    public boolean addFavorite(boolean isAdd, String oldName, String name,
            int type, String xy, String detail, String city, int poiType) {

        String names = mPrefs.getString("favorite_names", "");

        boolean isExist = isFavoriteExist(names, name);
        if (isExist && xy == null) {
            return false;
        } else {
            SharedPreferences.Editor editor = mPrefs.edit();
            if (!isAdd) {
                // updateFavoriteName commits its own editor first. This editor's remove of the old
                // record and put of the new one are committed together below.
                updateFavoriteName(oldName, name);
                // Records are keyed by name, so without this remove a renamed favorite would keep
                // its old record under the old key.
                editor.remove(FAVOURITE_FORMAT_SIGN + oldName);
            }
            if (isAdd) {
                StringBuilder nameSb = new StringBuilder();
                nameSb.append(names);
                // Skips the separator for an empty list: adding "学校" to "家--公司" gives "家--公司--学校",
                // and adding it to "" gives "学校".
                nameSb.append(TextUtils.isEmpty(names) ? "" : FAVOURITE_SPLITE);
                nameSb.append(name);
                editor.putString("favorite_names", nameSb.toString());
            }

            // Puts "##" in place of a null xy or an empty detail or city. For example, name "学校",
            // type 0, xy "12.5,3.0", no detail or city and poiType 3 give
            // "学校--0--12.5,3.0--##--##--3".
            StringBuilder sb = new StringBuilder();
            sb.append(name);
            sb.append(FAVOURITE_SPLITE);
            sb.append(type);
            sb.append(FAVOURITE_SPLITE);

            if (xy == null) {
                sb.append(FAVOURITE_FORMAT_SIGN);
            } else {
                sb.append(xy);
            }
            sb.append(FAVOURITE_SPLITE);
            if (TextUtils.isEmpty(detail)) {

                sb.append(FAVOURITE_FORMAT_SIGN);
            } else {
                sb.append(detail);
            }
            sb.append(FAVOURITE_SPLITE);
            if (TextUtils.isEmpty(city)) {
                sb.append(FAVOURITE_FORMAT_SIGN);
            } else {
                sb.append(city);
            }
            sb.append(FAVOURITE_SPLITE);
            sb.append(poiType);
            editor.putString(FAVOURITE_FORMAT_SIGN + name, sb.toString());
            editor.commit();

            return true;
        }

    }

    /**
     * Prefixes every entry with "--" and then strips the first one, so no first-item check is
     * needed; every entry equal to oldName is replaced. Renaming "公司" to "单位" in "家--公司" gives
     * "--家--单位" and then "家--单位".
     */
    private void updateFavoriteName(String oldName, String newName) {
        SharedPreferences.Editor editor = mPrefs.edit();
        String[] nameArray = mPrefs.getString("favorite_names", "").split(
                FAVOURITE_SPLITE);

        StringBuilder sb = new StringBuilder();
        for (String s : nameArray) {
            sb.append(FAVOURITE_SPLITE);

            if (s.equals(oldName)) {

                sb.append(newName);
            } else {
                sb.append(s);
            }
        }
        sb.replace(0, FAVOURITE_SPLITE.length(), "");
        editor.putString("favorite_names", sb.toString());
        editor.commit();
    }

    /**
     * Drops the record and every list entry equal to name in one commit. Deleting "公司" from
     * "家--公司--学校" leaves "家--学校". Deleting the last name leaves an empty list, so the next
     * getFavoriteKeys seeds home and company again.
     */
    public void deleteSpecialFavorite(String name) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(FAVOURITE_FORMAT_SIGN + name);
        String[] nameArray = mPrefs.getString("favorite_names", "").split(
                FAVOURITE_SPLITE);

        StringBuilder sb = new StringBuilder();
        for (String s : nameArray) {
            if (!s.equals(name)) {
                sb.append(FAVOURITE_SPLITE);
                sb.append(s);

            }
        }
        sb.replace(0, FAVOURITE_SPLITE.length(), "");
        editor.putString("favorite_names", sb.toString());
        editor.commit();
    }

    private boolean isFavoriteExist(String keys, String name) {
        boolean found = false;
        String[] nameArray = keys.split(FAVOURITE_SPLITE);

        for (String s : nameArray) {
            if (s.equals(name)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public boolean isFavoriteExist() {
        String names = mPrefs.getString("favorite_names", "");
        return isFavoriteExist(names, name);
    }

    /**
     * When the list is empty, it writes home's record only if none is stored, so an earlier home
     * survives. It always writes company's record with type 4, then stores "家--公司" and re-reads
     * that list before splitting it.
     */
    private String[] getFavoriteKeys() {
        String[] ss;
        String keys = mPrefs.getString("favorite_names", "");
        if (TextUtils.isEmpty(keys)) {
            SharedPreferences.Editor editor = mPrefs.edit();
            StringBuilder sb = new StringBuilder();
            sb.append(HOME);
            String coor = FAVOURITE_FORMAT_SIGN;
            String detail = DEFAULT_DETAIL;
            String homeInfo = mPrefs.getString(
                    FAVOURITE_FORMAT_SIGN + HOME, "");

            if (TextUtils.isEmpty(homeInfo)) {
                addFavorite(true, null, HOME, HISTORY_POI, coor, detail,
                        FAVOURITE_FORMAT_SIGN, HISTORY_POI);

            }

            sb.append(FAVOURITE_SPLITE);
            sb.append(COMPANY);
            addFavorite(true, null, COMPANY, 4, coor,
                    detail, FAVOURITE_FORMAT_SIGN,
                    SpecialFavorite.HISTORY_POI);

            editor.putString("favorite_names", sb.toString());
            editor.commit();
            ss = mPrefs.getString("favorite_names", "").split(
                    FAVOURITE_SPLITE);
        } else {
            ss = keys.split(FAVOURITE_SPLITE);
        }
        return ss;
    }

    /**
     * Each listed name needs a stored record with all six fields and numeric type and poiType, or
     * the parse throws. "##" values are kept as field values, so callers test the fields with
     * isMemberEmpty.
     */
    public List<SpecialFavorite> getSpecialFavorites() {
        List<SpecialFavorite> favorites = new ArrayList<SpecialFavorite>();

        String[] keys = getFavoriteKeys();

        for (String key : keys) {
            SpecialFavorite specialFavorite = new SpecialFavorite();
            String[] infoArray = mPrefs.getString(
                    FAVOURITE_FORMAT_SIGN + key, "").split(FAVOURITE_SPLITE);
            specialFavorite.setName(infoArray[0]);
            specialFavorite.setType(Integer.parseInt(infoArray[1]));
            specialFavorite.setXy(infoArray[2]);
            specialFavorite.setDetail(infoArray[3]);
            specialFavorite.setCity(infoArray[4]);
            specialFavorite.setPoiType(Integer.parseInt(infoArray[5]));
            favorites.add(specialFavorite);
        }

        return favorites;
    }

    /**
     * Fills this instance rather than a new one and returns it; initHomeSetting first writes a
     * default record when none is stored.
     */
    public SpecialFavorite getHomeFavorite() {
        String favoriteInfo = mPrefs.getString(
                FAVOURITE_FORMAT_SIGN + HOME, "");
        if (TextUtils.isEmpty(favoriteInfo)) {
            initHomeSetting();
        }
        String[] infoArray = mPrefs.getString(FAVOURITE_FORMAT_SIGN + HOME, "").split(
                FAVOURITE_SPLITE);
        setName(infoArray[0]);
        setType(Integer.parseInt(infoArray[1]));
        setXy(infoArray[2]);
        setDetail(infoArray[3]);
        setCity(infoArray[4]);
        setPoiType(Integer.parseInt(infoArray[5]));
        return this;
    }

    /**
     * Writes type 3 and poiType 3 with "##" for xy and city; the fourth field is this instance's
     * current detail field.
     */
    public void initHomeSetting() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(FAVOURITE_FORMAT_SIGN + HOME, HOME + "--3--"
                + FAVOURITE_FORMAT_SIGN + "--" + detail + "--"
                + FAVOURITE_FORMAT_SIGN + "--3");
        editor.commit();
    }

}
