/*
 * Builds province and city lookup tables once, in the constructor, from a bundled text asset; the
 * getters only read those tables. Provinces keep file order. A city is filed under the last
 * province seen with the same two-digit code prefix. A read error is printed and leaves whatever
 * was read up to that point.
 */
package com.telnenia.app.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市信息: 读取 assets/address.txt, 每行 "行政区划代码 名称"。
 * 代码以 0000 结尾的是省, 其余是城市, 城市代码的前两位即所属省。
 */
public class GetAddressUtil {
	private List<String> provinceList = new ArrayList<String>();
	private Map<String, String> provinceCode = new LinkedHashMap<String, String>();
	private Map<String, List<String>> cityMap = new LinkedHashMap<String, List<String>>();
	private Map<String, String> codeMap = new LinkedHashMap<String, String>();

	public GetAddressUtil(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("address.txt"), "UTF-8"));
			Map<String, String> prefixProvince = new LinkedHashMap<String, String>();
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int sp = line.indexOf(' ');
				// Skips blank lines and lines with no space between code and name.
				if (sp <= 0)
					continue;
				String code = line.substring(0, sp);
				String name = line.substring(sp + 1).trim();
				if (code.endsWith("0000")) {
					provinceList.add(name);
					provinceCode.put(name, code);
					// Records the two-digit prefix, so a later city line such as code 110105 with
					// prefix 11 finds this province; a city listed before its province is put in
					// no list.
					prefixProvince.put(code.substring(0, 2), name);
					cityMap.put(name, new ArrayList<String>());
				} else {
					String province = prefixProvince.get(code.substring(0, 2));
					if (province != null)
						cityMap.get(province).add(name);
					// When a city name repeats, the first code is kept.
					if (!codeMap.containsKey(name))
						codeMap.put(name, code);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<String> getProvinceList() {
		return provinceList;
	}

	/** 某省的城市列表, 未知省份为空列表 */
	public List<String> getCityList(String province) {
		List<String> list = cityMap.get(province);
		// Unknown names get a fresh empty list; known names get the internal list itself, so
		// changing it changes the table.
		return list != null ? list : new ArrayList<String>();
	}

	/** 城市(或省)的行政区划代码, 未知为 null */
	public String getCode(String name) {
		// City codes are checked first, so a name used for both a city and a province resolves to
		// the city's code.
		String code = codeMap.get(name);
		return code != null ? code : provinceCode.get(name);
	}
}
