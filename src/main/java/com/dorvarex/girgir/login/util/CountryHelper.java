/*
 * Loads the country list from a raw text resource into a static list, inserting a letter index row
 * before each run of countries that share a first letter. It answers lookups by dialing code or
 * country code against that list. countries starts empty, so loadCountries must run before the
 * finders can match anything. Each finder scans linearly and returns the first match.
 */
package com.dorvarex.girgir.login.util;

import android.text.TextUtils;

import com.dorvarex.girgir.login.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.athena.util.AppContextHolder;

public class CountryHelper {

    public static class CountryInfo implements Serializable {
        public String englishName = "";// 国家英文名
        public String code = "";// 国家代号
        public String numberCode = "";// 区号
        public boolean isIndex = false;

        /**
         * Splits a line on "--" into name, code and dialing code. For example, "Chile--CL--56"
         * gives englishName Chile, code CL and numberCode 56. Parts after the third are ignored.
         * Null or empty lines, and lines with fewer than three parts, return null, and
         * loadCountries skips them.
         */
        public static CountryInfo parseString(String info) {
            CountryInfo countryInfo = null;
            if (info != null && info.length() > 0) {
                String[] r = info.split("--");
                if (r != null && r.length > 2) {
                    countryInfo = new CountryInfo();
                    countryInfo.englishName = r[0];
                    countryInfo.code = r[1];
                    countryInfo.numberCode = r[2];
                }
            }
            return countryInfo;
        }

        private static final long serialVersionUID = 1L;
    }

    /**
     * Replaced with a fresh empty map on each initCodeCache call, including once when the class
     * loads.
     */
    public static HashMap<String, Integer> codeCache;

    static {
        initCodeCache();
    }

    /**
     * Starts empty and is replaced as a whole by loadCountries; getCountries hands out this same
     * list object.
     */
    public static List<CountryInfo> countries = new ArrayList<CountryInfo>();

    /**
     * Index rows carry only the letter and isIndex, while code and numberCode stay empty strings.
     */
    public static CountryInfo createIndexInfo(String letter) {
        CountryInfo info = new CountryInfo();
        info.isIndex = true;
        info.englishName = letter;
        return info;
    }

    /**
     * 根据区号在国家列表中查找
     *
     * @param code 区号
     * @return CountryInfo
     */
    public static CountryInfo findByNumberCode(String code) {
        List<CountryInfo> countries = getCountries();
        if (countries != null && countries.isEmpty() == false) {
            for (CountryInfo info : countries) {
                // A null code just makes equals return false. An empty code matches the first
                // index row, because index rows have an empty numberCode.
                if (info.numberCode.equals(code)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * 根据国家代号在国家列表中查找
     *
     * @param code 国家代号
     * @return CountryInfo
     */
    public static CountryInfo findByCode(String code) {
        List<CountryInfo> countries = getCountries();
        if (countries != null && countries.isEmpty() == false) {
            for (CountryInfo info : countries) {
                // Matching is exact and case-sensitive, so "cl" does not find a row whose code is
                // "CL". Index rows have an empty code.
                if (info.code.equals(code)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * 根据区号获取国家代号，找不到时返回空字符串
     */
    public static String getCodeByNumberCode(String num) {
        List<CountryInfo> countries = getCountries();
        if (null != countries && !countries.isEmpty()) {
            for (CountryInfo info : countries) {
                if (info.numberCode.equals(num)) {
                    return info.code;
                }
            }
        }
        return "";
    }

    /**
     * Rows are collected into temp and assigned to countries only after the whole resource has
     * been read. A failure partway through therefore keeps the previous list and returns false.
     * The reader decodes with the platform default charset.
     */
    public static boolean loadCountries() {
        try {
            InputStream is = AppContextHolder.getContext().getResources().openRawResource(R.raw.country_new);
            String readLine = null;
            BufferedReader bf = new BufferedReader(new InputStreamReader(is));
            List<CountryInfo> temp = new ArrayList<CountryInfo>();
            String header = "";
            while ((readLine = bf.readLine()) != null) {
                CountryInfo countryInfo = CountryInfo.parseString(readLine);
                if (countryInfo != null) {
                    if (null != countryInfo.englishName && countryInfo.englishName.length() > 0) {
                        String h = countryInfo.englishName.substring(
                                0, 1);

                        // header starts empty, so the first named country always opens a group.
                        // After that, a header is added only when the first letter changes. Lines
                        // must therefore be grouped by letter: input A, B, A would produce a
                        // second A header.
                        if (TextUtils.isEmpty(header) || !TextUtils.equals(header, h)) {
                            header = countryInfo.englishName.substring(0, 1);
                            temp.add(createIndexInfo(header));
                        }
                    }
                    temp.add(countryInfo);
                }
            }
            countries = temp;
            bf.close();
            is.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public static List<CountryInfo> getCountries() {
        return countries;
    }

    public static void initCodeCache() {
        codeCache = new HashMap<String, Integer>();
    }

    /**
     * A resource with no parsable lines still makes loadCountries return true, but leaves this
     * false.
     */
    public static boolean hasCountries() {
        if (countries != null && countries.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
