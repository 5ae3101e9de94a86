/*
 * Reads and writes rows of the city table created by ChooseCityDBHelper. Each method opens the
 * helper's database, runs one statement and closes it, so no connection is held between calls.
 * Rows are keyed by the id column, which insert leaves for SQLite to assign.
 */
package com.torlerix.owner.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlerix.owner.entity.ChooseCityInfoList;

/**
 * 首页用户选择区域数据库的插入，更改，查询
 */
public class ChooseCityOperate {
    private final String TABLENAME = ChooseCityDBHelper.TABLENAME;// 表名
    private SQLiteOpenHelper helper = null;

    public ChooseCityOperate(Context context) {
        helper = new ChooseCityDBHelper(context);
    }

    /**
     * 插入数据
     *
     * @param mChooseCityInfoList
     */
    public void insert(ChooseCityInfoList mChooseCityInfoList) {
        SQLiteDatabase db = helper.getWritableDatabase();

        // id is left out so the rowid alias supplies it; the bound values come from the entity's
        // getters in column order.
        String sql = "INSERT INTO " + TABLENAME
                + "(city,code,alphabet,is_hot) VALUES (?,?,?,?)";
        Object[] args = {mChooseCityInfoList.getCity(),
                mChooseCityInfoList.getCode(),
                mChooseCityInfoList.getAlphabet(),
                mChooseCityInfoList.getIs_hot()
        };
        db.execSQL(sql, args);
        db.close();
    }

    /**
     * 按位置查询表中的一条数据
     *
     * @param postion
     */
    public ChooseCityInfoList findByPosition(int postion) {
        ChooseCityInfoList myChooseCityInfo = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        // OFFSET is zero-based: position 0 yields the first row, and with five rows position 5
        // yields none. There is no ORDER BY, so the order is whatever SQLite scans.
        String sql = "SELECT id,city,code,alphabet,is_hot FROM " + TABLENAME
                + " limit 1 OFFSET " + postion;
        Cursor result = db.rawQuery(sql, null);

        result.moveToFirst();

        // An empty cursor after moveToFirst means the offset passed the last row, and null is
        // returned.
        if (!result.isAfterLast()) {
            myChooseCityInfo = new ChooseCityInfoList();
            myChooseCityInfo.setId(result.getInt(0));
            myChooseCityInfo.setCity(result.getString(1));
            myChooseCityInfo.setCode(result.getString(2));
            myChooseCityInfo.setAlphabet(result.getString(3));
            myChooseCityInfo.setIs_hot(result.getString(4));
            db.close();
        }
        return myChooseCityInfo;
    }

    /**
     * 将表中id对应的数据修改成mChooseCityInfoList中的数据
     *
     * @param mChooseCityInfoList
     */
    public void update(ChooseCityInfoList mChooseCityInfoList) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String sql = "UPDATE " + TABLENAME
                + " SET city=?,code=?,alphabet=?,is_hot=? WHERE id=?";
        // The last argument fills the id placeholder in the WHERE clause; if no row has that id,
        // nothing changes.
        Object[] args = {mChooseCityInfoList.getCity(),
                mChooseCityInfoList.getCode(),
                mChooseCityInfoList.getAlphabet(),
                mChooseCityInfoList.getIs_hot(),
                mChooseCityInfoList.getId()
        };

        db.execSQL(sql, args);
        db.close();
    }

    /**
     * 删除表中ID的数据
     *
     * @param mChooseCityInfoList
     */
    public void delete(ChooseCityInfoList mChooseCityInfoList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only the row whose id matches the entity's id is removed; the entity's other fields are
        // ignored.
        String sql = "DELETE FROM " + TABLENAME + " WHERE id="
                + mChooseCityInfoList.getId();
        db.execSQL(sql);
        db.close();
    }

    /**
     * 删除表中所有数据
     */
    public void delete() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // With no WHERE clause every city row is removed, while the table and its schema remain.
        String sql = "DELETE FROM " + TABLENAME;
        db.execSQL(sql);
        db.close();
    }

}
