package com.fenlenex.pay;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the pay and config asset files as UTF-8 text. A file that can't be read leaves the lists or
 * map as they were.
 */
public class Config {

	private static BufferedReader open(AssetManager mng, String fileName)
			throws IOException {
		return new BufferedReader(new InputStreamReader(mng.open(fileName),
				"UTF-8"));
	}

	// One pay item a line: name,price,description,fee type. The first line (the column titles) is
	// index 0, so line N is pay item N.
	public static void readPayConfig(AssetManager mng, String payFileName,
			ArrayList<String> names, ArrayList<String> prices,
			ArrayList<String> descs, ArrayList<String> feeTypes) {
		try {
			BufferedReader reader = open(mng, payFileName);
			names.clear();
			prices.clear();
			descs.clear();
			feeTypes.clear();
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(",");
				names.add(fields[0]);
				prices.add(fields[1]);
				descs.add(fields[2]);
				feeTypes.add(fields[3]);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// One KEY=VALUE a line; the value is all after the first '='.
	public static void readConfig(AssetManager mng,
			HashMap<String, String> configMap, String configFileName) {
		try {
			BufferedReader reader = open(mng, configFileName);
			String line;
			while ((line = reader.readLine()) != null) {
				int i = line.indexOf('=');
				if (i > 0) {
					configMap.put(line.substring(0, i), line.substring(i + 1));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
